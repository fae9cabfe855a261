package EVolve.util.Equators;

import EVolve.util.DotSet;

public class StrictEquator extends Equator
{
    @Override
    public boolean isEqual(DotSet set1, DotSet set2)
    {
        if (set1.getSize() != set2.getSize()) //If there are different number of points then they can't be the same set
        {
            return false;
        }
        // Compares position by position, so the same points in another order count as unequal.
        for (int i = 0; i < set1.getSize(); i++)
        {
            if (set1.getElement(i) != set2.getElement(i))
            {
                return false;
            }
        }
        return true;
    }
}
