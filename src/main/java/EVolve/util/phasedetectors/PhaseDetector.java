/*
 * Marks a phase start at interval 0 and at each interval whose dot set the StrictEquator finds
 * unequal to the one before it. It drops starts that fall within the noise tolerance of the last
 * kept one, then hands the list to the shared PhaseOperation as one undoable change. The tolerance
 * is edited in the text field that createDetectorParamsControls makes and is read back by
 * saveSetting, so the controls must exist before saveSetting runs.
 */
package EVolve.util.phasedetectors;

import EVolve.Scene;
import EVolve.util.DotSet;
import EVolve.util.Equators.Equator;
import EVolve.util.Equators.StrictEquator;
import EVolve.util.phasedetectors.phasedetectorUI.PhaseDetectorToolBarState;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The phase detector of one XY visualization: a phase starts where an interval's dot set is not
 * equal to the one before it.
 */
public class PhaseDetector {
  private ArrayList<DotSet> dotSets;
  private Equator equator = new StrictEquator();
  private PhaseDetectorToolBarState toolBarState = new PhaseDetectorToolBarState();
  /**
   * Counted in intervals: with 2, changes at 0, 1, 3 and 4 keep 0 and 3, and with 0 no start is
   * dropped.
   */
  private int noiseTolerance = 0;
  private JTextField textNoiseTolerance;

  public PhaseDetector(ArrayList<DotSet> dotSets) {
    this.dotSets = dotSets;
  }

  public String getName() {
    return "Strict phase detector";
  }

  public PhaseDetectorToolBarState getToolBarState() {
    return toolBarState;
  }

  public Component[] createDetectorParamsControls() {
    textNoiseTolerance = new JTextField(String.valueOf(noiseTolerance));
    textNoiseTolerance.setColumns(2);
    return new Component[] {new JLabel("Noise tolerance (intervals):"), textNoiseTolerance};
  }

  public void saveSetting() {
    try {
      noiseTolerance = Integer.parseInt(textNoiseTolerance.getText());
    }
    catch (NumberFormatException e) {
      // On bad text the previous tolerance stays in force.
      Scene.showErrorMessage("Noise Tolerance must be an integer!");
    }
  }

  public void drawPhase(boolean append) {
    ArrayList<Integer> phases = new ArrayList<>();
    for (int i = 0; i < dotSets.size(); i++) {
      // The i == 0 test short-circuits, so get(i - 1) is never called with -1.
      if (i == 0 || !equator.isEqual(dotSets.get(i), dotSets.get(i - 1))) {
        PhaseOperation.startPhase(phases, i, noiseTolerance);
      }
    }
    Scene.getVisualizationManager().getPhaseOperation().change(phases, append);
  }
}
