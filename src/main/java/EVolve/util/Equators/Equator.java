/*
 * Decides whether two dot sets count as equal; subclasses supply the rule.
 */
package EVolve.util.Equators;

import EVolve.util.DotSet;

public abstract class Equator
{
    public abstract boolean isEqual(DotSet set1, DotSet set2);
}
