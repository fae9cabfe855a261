/*
 * Base of every visualization: a freeze flag, false until set, and its Swing component.
 */
package EVolve.visualization;

import javax.swing.JComponent;

public abstract class Visualization {
  private boolean freezed;

  public boolean isFreezed() {
    return freezed;
  }

  public void setFreezed(boolean flag) {
    freezed = flag;
  }

  public abstract JComponent getPanel();
}
