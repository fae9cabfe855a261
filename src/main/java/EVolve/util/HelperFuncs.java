package EVolve.util;

import java.util.HashMap;

public class HelperFuncs {
  /**
   * Returns a new map with the same keys, each boolean[] value copied, so the copy's flags stay
   * as they are when the original's change.
   */
  public static HashMap cloneHashMap(HashMap map) {
    HashMap copy = new HashMap();
    // Every value must be a boolean[]; any other value makes the cast throw.
    for (Object key : map.keySet()) {
      copy.put(key, ((boolean[]) map.get(key)).clone());
    }
    return copy;
  }
}
