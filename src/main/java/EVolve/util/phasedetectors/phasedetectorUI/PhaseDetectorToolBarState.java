/*
 * Holds a detector's saved toolbar state: the selected combo index and, for each option name, its
 * controls' enable flags. clone replaces the shallow-copied map with a copy from
 * HelperFuncs.cloneHashMap.
 */
package EVolve.util.phasedetectors.phasedetectorUI;

import EVolve.util.HelperFuncs;

import java.util.HashMap;

public class PhaseDetectorToolBarState implements Cloneable{
  public int selectedOption = 0;
  public HashMap optionsControlState = new HashMap();

  public Object clone() {
    PhaseDetectorToolBarState o=null;
    try {
      o = (PhaseDetectorToolBarState)super.clone();
    }
    catch (CloneNotSupportedException e) {
        System.out.println(e.getStackTrace());
        return o;
    }

    o.optionsControlState =HelperFuncs.cloneHashMap(optionsControlState);
    return o;
  }
}
