package EVolve;

import EVolve.util.phasedetectors.phasedetectorUI.PhaseDetectorToolBar;
import EVolve.visualization.Visualization;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * The main window: the phase detector toolbar at the top and the visualization's panel below it.
 */
public class UIManager extends JFrame {
  private PhaseDetectorToolBar phaseDetectorToolBar = new PhaseDetectorToolBar();

  /**
   * pack sizes the window to the toolbar and the plot's preferred size.
   */
  public UIManager(String title, Visualization visualization) {
    super(title);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    getContentPane().add(phaseDetectorToolBar, BorderLayout.NORTH);
    getContentPane().add(visualization.getPanel(), BorderLayout.CENTER);
    pack();
  }

  public void refreshToolBar() {
    // The toolbar is visible only while the manager's phase detector flag is set.
    phaseDetectorToolBar.setVisible(Scene.getVisualizationManager().isPhaseDetectorEnabled());
    phaseDetectorToolBar.refresh();
  }
}
