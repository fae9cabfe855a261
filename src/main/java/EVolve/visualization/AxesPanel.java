package EVolve.visualization;

import EVolve.util.DotSet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Plots the dots (x = interval, y = entity) and a vertical line where each phase starts. The area
 * inside the border holds one column of equal width per interval; PhaseOperation maps a click back
 * to its interval the same way.
 */
public class AxesPanel extends JPanel {
  private ArrayList<DotSet> dotSets;
  /**
   * Never null, because setPhases turns null into an empty list.
   */
  private ArrayList<Integer> phases = new ArrayList<>();

  public AxesPanel(ArrayList<DotSet> dotSets) {
    this.dotSets = dotSets;
    setBackground(Color.white);
    // The insets are top 10, left 20, bottom 20, right 10; columns span only the inner width.
    setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 10));
    setPreferredSize(new Dimension(600, 400));
  }

  public void setPhases(ArrayList<Integer> phases) {
    // Keeps the given list itself, so undo steps share it with the panel.
    this.phases = phases == null ? new ArrayList<>() : phases;
  }

  public ArrayList<Integer> getPhases() {
    return phases;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Insets in = getInsets();
    int width = getWidth() - in.left - in.right;
    int height = getHeight() - in.top - in.bottom;
    int bottom = in.top + height;
    // At least 1, so an empty file does not divide by zero.
    int columns = Math.max(dotSets.size(), 1);
    // Starts at 1, so all-zero entities do not divide by zero.
    int maxEntity = 1;
    for (DotSet set : dotSets) {
      for (int i = 0; i < set.getSize(); i++) {
        maxEntity = Math.max(maxEntity, set.getElement(i));
      }
    }

    g.setColor(Color.black);
    // The axes sit 2 px outside the plot area, so they do not cover dots in column 0.
    g.drawLine(in.left - 2, in.top, in.left - 2, bottom + 2);
    g.drawLine(in.left - 2, bottom + 2, in.left + width, bottom + 2);
    for (int x = 0; x < dotSets.size(); x++) {
      DotSet set = dotSets.get(x);
      // Centres the 4 px square in its column: width 500, 5 columns, x = 1 gives 20 + 1500/10 - 2
      // = 168.
      int left = in.left + (2 * x + 1) * width / (2 * columns) - 2;
      for (int i = 0; i < set.getSize(); i++) {
        // Entity 0 sits on the bottom edge; maxEntity reaches in.top.
        g.fillRect(left, bottom - 4 - set.getElement(i) * (height - 4) / maxEntity, 4, 4);
      }
    }

    g.setColor(Color.red);
    for (int phase : phases) {
      // A phase line marks the left edge of its column: width 500, 5 columns, phase 2 gives
      // in.left + 200.
      int x = in.left + phase * width / columns;
      g.drawLine(x, in.top, x, bottom);
    }
  }
}
