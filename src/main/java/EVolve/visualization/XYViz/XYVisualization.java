/*
 * Shares one dot-set list between an AxesPanel, which sits inside a scroll pane that
 * PhaseOperation unwraps to reach the plot, and a PhaseDetector, so later changes to the list
 * reach both.
 */
package EVolve.visualization.XYViz;

import EVolve.util.DotSet;
import EVolve.util.phasedetectors.PhaseDetector;
import EVolve.visualization.AxesPanel;
import EVolve.visualization.Visualization;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Plots one dot set per interval: x is the interval, y the entity.
 */
public class XYVisualization extends Visualization {
  private ArrayList<DotSet> dotSets;
  private JScrollPane panel;
  private PhaseDetector phaseDetector;

  public XYVisualization(ArrayList<DotSet> dotSets) {
    this.dotSets = dotSets;
    panel = new JScrollPane(new AxesPanel(dotSets));
    phaseDetector = new PhaseDetector(dotSets);
  }

  public JComponent getPanel() {
    return panel;
  }

  public PhaseDetector getPhaseDetector() {
    return phaseDetector;
  }

  public ArrayList<DotSet> getDotSets() {
    return dotSets;
  }
}
