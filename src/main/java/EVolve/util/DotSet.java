package EVolve.util;

import java.util.ArrayList;

/**
 * The entities of one interval, in the order in which they were read.
 */
public class DotSet {
  /**
   * Duplicates are kept, and order follows the file.
   */
  private ArrayList<Integer> elements = new ArrayList<>();

  public int getSize() {
    return elements.size();
  }

  public int getElement(int i) {
    return elements.get(i);
  }

  public void addElement(int entity) {
    elements.add(entity);
  }
}
