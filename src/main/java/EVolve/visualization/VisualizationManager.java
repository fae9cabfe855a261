/*
 * Shared state reached through Scene: the visualizations, which one is active, one PhaseOperation
 * reused for whichever is active, and the flag UIManager reads to show the toolbar.
 */
package EVolve.visualization;

import EVolve.util.phasedetectors.PhaseOperation;

import java.util.ArrayList;

/**
 * Holds the open visualizations, the active one, and the phase operation that acts on it.
 */
public class VisualizationManager {
  private ArrayList<Visualization> visualizationList = new ArrayList<>();
  private Visualization activeVisualization;
  private PhaseOperation phaseOperation = new PhaseOperation();
  private boolean phaseDetectorEnabled;

  public ArrayList<Visualization> getVisualizationList() {
    return visualizationList;
  }

  public Visualization getActiveVisualization() {
    return activeVisualization;
  }

  /**
   * Does not add the visualization to the list; main does both steps.
   */
  public void setActiveVisualization(Visualization visualization) {
    activeVisualization = visualization;
  }

  public PhaseOperation getPhaseOperation() {
    return phaseOperation;
  }

  public void enablePhaseDetector(boolean flag) {
    phaseDetectorEnabled = flag;
  }

  public boolean isPhaseDetectorEnabled() {
    return phaseDetectorEnabled;
  }
}
