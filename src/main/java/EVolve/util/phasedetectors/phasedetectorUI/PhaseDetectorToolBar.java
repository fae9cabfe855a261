/*
 * A Swing toolbar for running phase detection on the active XY visualization and editing its
 * phases. A combo box picks one option group: the active detector's own parameter controls plus
 * two refresh buttons, the entity trigger controls, or the entity set controls. The combo's
 * listener keeps the first two components, then re-adds the chosen group followed by the shared
 * command buttons. controlsMap, keyed by option name, holds every group and is read by refresh,
 * enableButton, updateToolBarState and the parameter getter and setter. refresh stores the
 * outgoing detector's combo index and enable flags in its PhaseDetectorToolBarState, rebuilds the
 * combo for the newly active detector, then restores that detector's saved flags.
 */
package EVolve.util.phasedetectors.phasedetectorUI;

import EVolve.Scene;
import EVolve.util.phasedetectors.PhaseDetector;
import EVolve.visualization.AxesPanel;
import EVolve.visualization.Visualization;
import EVolve.visualization.XYViz.XYVisualization;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;

public class PhaseDetectorToolBar
    extends JToolBar {
  public static int NumberOfSharedOptions = 3;

  //buttons appending to or replacing the phase set from the detector
  private JButton buttonRefreshAppend;
  private JButton buttonRefreshNew;

  private JButton buttonClose;
  private JButton buttonUndo;
  private JButton buttonRedo;
  private JButton buttonAddPhase;
  private JButton buttonRemovePhase;
  private JButton buttonCopyPhase;
  private JButton buttonPastePhase;

  /**
   * Its item strings double as the keys of controlsMap, so the selected item is also the name of
   * the group to show.
   */
  private JComboBox comboOptions;

  //control buttons for trigger phase detector
  private JButton buttonTriggerAppend;
  private JButton buttonTriggerNew;

  //control buttons for set phase detector
  private JButton buttonSetAppend;
  private JButton buttonSetNew;

  //parameter controls and default values for trigger and set phase detectors
  private JLabel labelTriggerNoise;
  private JLabel labelSetNoise;
  private JTextField textTriggerNoise;
  private JTextField textSetNoise;
  private JLabel labelTriggerThreshold;
  private JLabel labelSetThreshold;
  private JTextField textTriggerThreshold;
  private JTextField textSetThreshold;
  /**
   * Default parameter values; they fill the text fields when the fields are built, and a trigger
   * or set action overwrites them with the parsed field texts.
   */
  private int noiseTriggerToler = 0;
  private int noiseSetToler = 2;
  private float triggerThreshold = 0.8f;
  private float setThreshold = 0.05f;
  /**
   * Maps an option name to the Component[] group shown for it. The two entity entries are built
   * once and reused, while the detector entry is removed and rebuilt on each refresh.
   */
  private HashMap controlsMap = new HashMap();

  private PhaseDetector detector;

  /**
   * The controlsMap key of the current detector's group. It is set to empty text when there is no
   * detector, and that key is skipped when enable flags are saved or restored.
   */
  private String detectorName;
  private String entityTrigger = "Phase Entity Trigger";
  private String entitySet = "Phase Entity Set";
  /**
   * Holds the seven shared buttons, with close in the last slot; enableButton relies on that
   * position.
   */
  private Component[] commonControls;
  /**
   * The refresh-append and refresh-new buttons, appended after each detector's own parameter
   * controls in refresh.
   */
  private Component[] appendCommandButtons;

  public PhaseDetectorToolBar() {
    super("Phase detector setting");
    detector = null;
    setPreferredSize(new Dimension(850, 28));
    FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 2, -2);
    layout.preferredLayoutSize(this);
    setLayout(layout);

    // Both arrays are filled before createPhaseDetectorToolBar, because the combo listener it
    // installs adds commonControls whenever it runs.
    commonControls = createCommandButtons();
    appendCommandButtons = createRefreshButtons();

    createPhaseDetectorToolBar();

    layout.layoutContainer(this);
  }

  private void createPhaseDetectorToolBar() {
    setRollover(true);
    comboOptions = new JComboBox();

    // Building these groups also assigns the trigger and set text fields and buttons as a side
    // effect.
    controlsMap.put(entityTrigger, createEntityTriggerButtons());
    controlsMap.put(entitySet, createEntitySetButtons());

    comboOptions.addItem(entityTrigger);
    comboOptions.addItem(entitySet);

    comboOptions.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String item = (String)comboOptions.getSelectedItem();
        if (item == null) return; // removeAllItems() leaves nothing selected

        //keep the combo box and the separator, drop the rest
        int number = getComponents().length;
        // Index 0 is the combo box and index 1 the separator, added at the end of this method.
        // Removing from the end keeps the lower indexes valid; with 13 components, i runs from 12
        // down to 2 and leaves exactly those two.
        for (int i = number - 1; i >= 2; i--) {
          remove(i);
        }

        Component[] controls = (Component[]) controlsMap.get(item);
        for (int i = 0; i < controls.length; i++) {
          add(controls[i]);
        }

        // The shared buttons always follow the group, so close ends up as the last component on
        // the bar.
        for (int i = 0; i < commonControls.length; i++) {
          add(commonControls[i]);
        }
      }
    });
    comboOptions.setPreferredSize(new Dimension(180, 26));
    add(comboOptions);
    addSeparator();

    comboOptions.setSelectedIndex(0);
  }

  /**
   * Rebuilds the toolbar for whichever visualization is active now, carrying each detector's
   * toolbar state across the switch. It does nothing while any visualization is frozen.
   */
  public void refresh() {
    ArrayList vizList = Scene.getVisualizationManager().getVisualizationList();
    for (int i = 0; i < vizList.size(); ++i) {
      Visualization visual = (Visualization) vizList.get(i);
      if (visual.isFreezed()) {
	return;
      }
    }

    // This must run before detector is reassigned, so the flags are written into the state of the
    // detector being left.
    if (detector != null) {
      updateToolBarState(detector.getToolBarState());
    }

    Visualization visual = Scene.getVisualizationManager().getActiveVisualization();
    if (visual != null && visual instanceof XYVisualization) {
      detector = ((XYVisualization) visual).getPhaseDetector();
    }
    else {
      detector = null;
    }

    //remove previous detector UI
    controlsMap.remove(detectorName);

    // This fires the combo listener with nothing selected, which returns at once because of the
    // null check.
    comboOptions.removeAllItems();

    if (detector != null) {
      detectorName = detector.getName();
      Component[] detectorControls = detector.createDetectorParamsControls();

      // For example, a detector that returns 3 controls gives an array of length 5, with the two
      // refresh buttons at indexes 3 and 4.
      Component[] all = new Component[detectorControls.length + appendCommandButtons.length];
      for (int i = 0; i < detectorControls.length; ++i) {
	all[i] = detectorControls[i];
      }
      for (int i = 0; i < appendCommandButtons.length; ++i) {
	all[i + detectorControls.length] = appendCommandButtons[i];
      }

      controlsMap.put(detectorName, all);
      // The detector's name is added before the two entity options, so when a detector exists it
      // is at index 0 and entity trigger at index 1. The saved selectedOption index is read
      // against this order.
      comboOptions.addItem(detectorName);
    }
    else {
      detectorName = "";
    }

    comboOptions.addItem(entityTrigger);
    comboOptions.addItem(entitySet);

    // enableButton also turns off the close button's neighbours, but close is switched back on
    // afterwards so the toolbar can always be dismissed. It runs before the saved enable flags are
    // restored below, so it does not override them.
    enableButton(detector != null);
    buttonClose.setEnabled(true);

    if (detector != null) {
      PhaseDetectorToolBarState state = detector.getToolBarState();
      comboOptions.setSelectedIndex(state.selectedOption);

      HashMap optionControlsMap = state.optionsControlState;
      Iterator it = controlsMap.keySet().iterator();

      while (it.hasNext()) {
	String key = (String)it.next();
	// The detector's own controls are left as enableButton set them, because their flags are never
	// stored in the state.
	if (key.equals(detectorName)) continue;

	if (optionControlsMap.containsKey(key)) {
	  Component[] controls = (Component[]) controlsMap.get(key);
	  boolean[] enableStates = (boolean[]) optionControlsMap.get(key);

	  // Each flag array was built from this same group in updateToolBarState, so its length
	  // matches controls.length for the fixed-size entity groups.
	  for (int i = 0; i < controls.length; ++i) {
	    controls[i].setEnabled(enableStates[i]);
	  }
	}
      }
    }
  }

  /**
   * Sets the enabled state of the combo, the shared buttons except close, and every control in
   * every group, then narrows paste, undo and redo to what the phase operation allows.
   */
  public void enableButton(boolean flag) {

    comboOptions.setEnabled(flag);

    //all common controls except the close button
    for (int i = 0; i < commonControls.length - 1; ++i) {
      commonControls[i].setEnabled(flag);
    }

    Iterator it = controlsMap.keySet().iterator();
    while (it.hasNext()) {
      Component[] items = (Component[]) controlsMap.get(it.next());
      for (int i = 0; i < items.length; ++i) {
	items[i].setEnabled(flag);
      }
    }

    boolean empty = Scene.getVisualizationManager().getPhaseOperation().clipboardIsEmpty();
    // Paste is only narrowed when the loop above enabled it. With flag false it stays off; with
    // flag true it is on only if the clipboard holds something.
    if(buttonPastePhase.isEnabled())
        buttonPastePhase.setEnabled(!empty);

    // With flag false, undo and redo stay off from the loop, so the operation is not queried.
    if(flag){
      boolean undoable = Scene.getVisualizationManager().getPhaseOperation().undoable();
      buttonUndo.setEnabled(undoable);

      boolean redoable = Scene.getVisualizationManager().getPhaseOperation().redoable();
      buttonRedo.setEnabled(redoable);
    }
  }


  /**
   * Acts only when the active visualization is an XY one. Its panel is cast to a JScrollPane whose
   * viewport shows an AxesPanel. cleanup true clears the drawn phases; otherwise the detector
   * redraws its phases, appending when append is true.
   */
  public void updateVisualization(boolean cleanup, boolean append) {
    Visualization visual = Scene.getVisualizationManager().getActiveVisualization();
    if (visual != null && visual instanceof XYVisualization) {
      JScrollPane scrollPane = (JScrollPane) visual.getPanel();
      JViewport viewport = scrollPane.getViewport();
      AxesPanel canvas = (AxesPanel) viewport.getView();

      PhaseDetector phaseDetector = ((XYVisualization) visual).getPhaseDetector();
      // With no detector the method returns before saveSetting, so nothing is repainted.
      if (phaseDetector == null)
	return;

      // Runs before both branches, so the detector's settings are saved even when the phases are
      // only cleared.
      phaseDetector.saveSetting();

      if (cleanup) {
	canvas.setPhases(null);
      }
      else {
	phaseDetector.drawPhase(append);
      }

      canvas.repaint();
    }
  }

  /**
   * Writes the combo index and the current enable flag of every non-detector control into state,
   * in place. It reuses a stored flag array for a key when one exists, and otherwise creates a new
   * array and puts it in the map.
   */
  public void updateToolBarState(PhaseDetectorToolBarState state) {
    state.selectedOption = comboOptions.getSelectedIndex();
    HashMap optionControlsMap = state.optionsControlState;

    Iterator it = controlsMap.keySet().iterator();
    while (it.hasNext()) {
      String key = (String)it.next();
      if (key.equals(detectorName)) continue;

      Component[] controls = (Component[]) controlsMap.get(key);
      boolean[] enableStates = null;

      if (optionControlsMap.containsKey(key)) {
	enableStates = (boolean[]) optionControlsMap.get(key);
      }
      else {
	enableStates = new boolean[controls.length];
	optionControlsMap.put(key, enableStates);
      }

      for (int i = 0; i < controls.length; ++i) {
	enableStates[i] = controls[i].isEnabled();
      }
    }
  }

  /**
   * Returns the group in display order: threshold label, threshold field, append button, new
   * button.
   */
  private Component[] createEntityTriggerButtons() {
  buttonTriggerAppend = new JButton(new ImageIcon(Scene.getGifURL(
      "trigger_append.gif")));
  buttonTriggerAppend.setToolTipText("Append triggered phases to the current phase set");
  buttonTriggerAppend.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e) {
      try {
	noiseTriggerToler = Integer.parseInt(textTriggerNoise.getText());
	// Both texts are parsed before the phase operation is called, so a bad entry skips the call
	// and shows the error. A noise value that parsed is still kept even when the threshold then
	// fails to parse.
	triggerThreshold = Float.parseFloat(textTriggerThreshold.getText());

	Scene.getVisualizationManager().getPhaseOperation().triggerPhases(
	    noiseTriggerToler, triggerThreshold, true);
      }
      catch (NumberFormatException exp) {
	Scene.showErrorMessage("Noise Tolerance must be an integer!");
      }

      // Undo is re-checked whether or not the operation ran, since only a successful run can add
      // an undo step.
      buttonUndo.setEnabled(Scene.getVisualizationManager().getPhaseOperation().
          undoable());
    }
  });
  buttonTriggerAppend.setPreferredSize(new Dimension(28, 28));

  buttonTriggerNew = new JButton(new ImageIcon(Scene.getGifURL(
      "trigger_new.gif")));
  buttonTriggerNew.setToolTipText("Trigger phases and use them as a new phase set");
  buttonTriggerNew.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e) {
      try {
	noiseTriggerToler = Integer.parseInt(textTriggerNoise.getText());
	triggerThreshold = Float.parseFloat(textTriggerThreshold.getText());

	// false builds a new phase set instead of appending, which is the only difference from the
	// append button.
	Scene.getVisualizationManager().getPhaseOperation().triggerPhases(
	    noiseTriggerToler, triggerThreshold, false);
      }
      catch (NumberFormatException exp) {
	Scene.showErrorMessage("Noise Tolerance must be an integer!");
      }

      buttonUndo.setEnabled(Scene.getVisualizationManager().getPhaseOperation().
          undoable());
    }
  });
  buttonTriggerNew.setPreferredSize(new Dimension(28, 28));

  labelTriggerNoise = new JLabel("Noise tolerance (intervals):");
  textTriggerNoise = new JTextField(String.valueOf(noiseTriggerToler));
  labelTriggerThreshold = new JLabel("Threshold");
  textTriggerThreshold = new JTextField(String.valueOf(triggerThreshold));

  textTriggerNoise.setColumns(2);
  textTriggerThreshold.setColumns(3);

  Component[] returnVal = new Component[4];
  returnVal[0] = labelTriggerThreshold;
  returnVal[1] = textTriggerThreshold;
  returnVal[2] = buttonTriggerAppend;
  returnVal[3] = buttonTriggerNew;
  return returnVal;
}

/**
 * Returns six components. Its two text fields, noise before threshold, are the order in which
 * getToolbarParams writes and setToolbarParams reads this group's values.
 */
private Component[] createEntitySetButtons() {
  Component[] returnVal = new Component[6];

  buttonSetAppend = new JButton(new ImageIcon(Scene.getGifURL(
      "trigger_append.gif")));
  buttonSetAppend.setToolTipText("Append phases to the current phase set");
  buttonSetAppend.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e) {
      try {
	noiseSetToler = Integer.parseInt(textSetNoise.getText());
	setThreshold = Float.parseFloat(textSetThreshold.getText());

	Scene.getVisualizationManager().getPhaseOperation().entitySetPhases(
	    noiseSetToler, setThreshold, true);

      }
      catch (NumberFormatException exp) {
	Scene.showErrorMessage("Noise Tolerance must be an integer!");
      }
      buttonUndo.setEnabled(Scene.getVisualizationManager().getPhaseOperation().
          undoable());
    }

  });
  buttonSetAppend.setPreferredSize(new Dimension(28, 28));

  buttonSetNew = new JButton(new ImageIcon(Scene.getGifURL("trigger_new.gif")));
  buttonSetNew.setToolTipText("Set phases and use them as a new phase set");
  buttonSetNew.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e) {
      try {
	noiseSetToler = Integer.parseInt(textSetNoise.getText());
	setThreshold = Float.parseFloat(textSetThreshold.getText());

	Scene.getVisualizationManager().getPhaseOperation().entitySetPhases(
	    noiseSetToler, setThreshold, false);
      }
      catch (NumberFormatException exp) {
	Scene.showErrorMessage("Noise Tolerance must be an integer!");
      }

      buttonUndo.setEnabled(Scene.getVisualizationManager().getPhaseOperation().
          undoable());

    }
  });
  buttonSetNew.setPreferredSize(new Dimension(28, 28));

  labelSetNoise = new JLabel("Noise tolerance (intervals):");
  textSetNoise = new JTextField(String.valueOf(noiseSetToler));
  labelSetThreshold = new JLabel("Threshold");
  textSetThreshold = new JTextField(String.valueOf(setThreshold));

  textSetNoise.setColumns(2);
  textSetThreshold.setColumns(3);

  returnVal[0] = labelSetNoise;
  returnVal[1] = textSetNoise;
  returnVal[2] = labelSetThreshold;
  returnVal[3] = textSetThreshold;
  returnVal[4] = buttonSetAppend;
  returnVal[5] = buttonSetNew;
  return returnVal;
}

/**
 * Close is stored at index 6, the last slot, which the loop bound in enableButton depends on.
 */
private Component[] createCommandButtons() {
  Component[] returnVal = new Component[7];

  buttonClose = new JButton(new ImageIcon(Scene.getGifURL("close.gif")));
  buttonClose.setToolTipText("Disable Phase Detector");
  buttonClose.addActionListener(new java.awt.event.ActionListener() {
    // Turns detection off in the manager, hides this toolbar, clears the drawn phases through
    // updateVisualization(true, false), then refreshes the main toolbar.
    public void actionPerformed(ActionEvent e) {
      Scene.getVisualizationManager().enablePhaseDetector(false);
      PhaseDetectorToolBar.this.setVisible(false);
      updateVisualization(true, false);
      Scene.getUIManager().refreshToolBar();
    }
  });
  buttonClose.setPreferredSize(new Dimension(28, 28));

  buttonCopyPhase = new JButton(new ImageIcon(Scene.getGifURL("copy.gif")));
  buttonCopyPhase.setToolTipText("Copy phase in the current visualization");
  buttonCopyPhase.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e){
        Scene.getVisualizationManager().getPhaseOperation().copyPhase();
        boolean empty = Scene.getVisualizationManager().getPhaseOperation().clipboardIsEmpty();
        // Paste becomes available as soon as a copy leaves something in the clipboard.
        buttonPastePhase.setEnabled(!empty);
    }
  });
  buttonCopyPhase.setPreferredSize(new Dimension(28, 28));

  buttonPastePhase = new JButton(new ImageIcon(Scene.getGifURL("paste.gif")));
  buttonPastePhase.setToolTipText("Paste phase to the current visualization");
  buttonPastePhase.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e){
        Scene.getVisualizationManager().getPhaseOperation().pastePhase();
        buttonUndo.setEnabled(
            Scene.getVisualizationManager().getPhaseOperation().undoable());
    }
  });
  buttonPastePhase.setPreferredSize(new Dimension(28, 28));
  // Paste, undo and redo start disabled and are switched on later by enableButton or by the
  // actions that make them possible.
  buttonPastePhase.setEnabled(false);


  buttonUndo = new JButton(new ImageIcon(Scene.getGifURL("undo.gif")));
  buttonUndo.setToolTipText("Undo");
  buttonUndo.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e){
      Scene.getVisualizationManager().getPhaseOperation().undo();
      // Both buttons are re-checked, because undoing a step can make a redo possible and can use
      // up the last undo step.
      buttonUndo.setEnabled(
            Scene.getVisualizationManager().getPhaseOperation().undoable());
      buttonRedo.setEnabled(
            Scene.getVisualizationManager().getPhaseOperation().redoable());
    }
  });
  buttonUndo.setPreferredSize(new Dimension(28, 28));
  buttonUndo.setEnabled(false);

  buttonRedo = new JButton(new ImageIcon(Scene.getGifURL("redo.gif")));
  buttonRedo.setToolTipText("Redo");
  buttonRedo.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e){
        Scene.getVisualizationManager().getPhaseOperation().redo();
        buttonRedo.setEnabled(
            Scene.getVisualizationManager().getPhaseOperation().redoable());
        buttonUndo.setEnabled(
            Scene.getVisualizationManager().getPhaseOperation().undoable());
    }
  });
  buttonRedo.setPreferredSize(new Dimension(28, 28));
  buttonRedo.setEnabled(false);

  buttonAddPhase = new JButton(new ImageIcon(Scene.getGifURL("add.gif")));
  buttonAddPhase.setToolTipText("Add phase manually");
  buttonAddPhase.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e){
        // Add and remove do not touch undo or redo here; those buttons are next updated by
        // enableButton or by another action.
        Scene.getVisualizationManager().getPhaseOperation().add();
    }
  });
  buttonAddPhase.setPreferredSize(new Dimension(28, 28));

  buttonRemovePhase = new JButton(new ImageIcon(Scene.getGifURL("remove.gif")));
  buttonRemovePhase.setToolTipText("Remove phase manually");
  buttonRemovePhase.addActionListener(new java.awt.event.ActionListener() {
    public void actionPerformed(ActionEvent e){
        Scene.getVisualizationManager().getPhaseOperation().remove();
    }
  });
  buttonRemovePhase.setPreferredSize(new Dimension(28, 28));

  returnVal[0] = buttonCopyPhase;
  returnVal[1] = buttonPastePhase;
  returnVal[2] = buttonAddPhase;
  returnVal[3] = buttonRemovePhase;
  returnVal[4] = buttonUndo;
  returnVal[5] = buttonRedo;
  returnVal[6] = buttonClose;
  return returnVal;
}

private Component[] createRefreshButtons() {
  Component[] returnVal = new Component[2];

  buttonRefreshAppend = new JButton(new ImageIcon(Scene.getGifURL("refresh_append.gif")));
  buttonRefreshAppend.setToolTipText("Append detected phases to the current phase set");
  buttonRefreshAppend.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // Redraws the detector's phases on top of the current set; the new button passes false to
      // replace the set instead.
      updateVisualization( false, true);
      buttonUndo.setEnabled(Scene.getVisualizationManager().getPhaseOperation().
          undoable());
    }
  });
  buttonRefreshAppend.setPreferredSize(new Dimension(28, 28));

  buttonRefreshNew = new JButton(new ImageIcon(Scene.getGifURL("refresh_new.gif")));
  buttonRefreshNew.setToolTipText("Use detected phases as a new phase set");
  buttonRefreshNew.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      updateVisualization( false, false);
      buttonUndo.setEnabled(Scene.getVisualizationManager().getPhaseOperation().
          undoable());
    }
  });
  buttonRefreshNew.setPreferredSize(new Dimension(28, 28));

  returnVal[0] = buttonRefreshAppend;
  returnVal[1] = buttonRefreshNew;

  return returnVal;
}

/**
 * Encodes each group's text fields as one string, each text followed by a semicolon. For example,
 * the entity set defaults give "2;0.05;", and a group without text fields maps to an empty string.
 */
public HashMap getToolbarParams() {
  HashMap paramsState = new HashMap();

  Iterator it = controlsMap.keySet().iterator();
  while (it.hasNext()) {
    String params = "";
    Object key = it.next();
    Component[] value = (Component[]) controlsMap.get(key);
    for (int i = 0; i < value.length; i++) {
      if (value[i] instanceof JTextField)
	params += ( (JTextField) value[i]).getText() + ";";
    }
    paramsState.put(key, params);
  }
  return paramsState;
}

public void setToolbarParams(HashMap paramsState) {
  Iterator it = paramsState.keySet().iterator();
  while (it.hasNext()) {
    Object key = it.next();
    // Keys come from the saved map, so a key that has no current entry in controlsMap (such as the
    // name of another detector) is skipped.
    Component[] value = (Component[]) controlsMap.get(key);
    if (value == null) continue;
    // split with limit -1 keeps empty texts, so a blank field saved as ";" is put back blank.
    String[] params = ( (String) paramsState.get(key)).split(";", -1);
    // next walks the split pieces in the same order getToolbarParams wrote them, counting only
    // text fields. For "2;0.05;" the pieces are "2", "0.05" and a trailing empty piece that is
    // never read.
    int next = 0;
    for (int i = 0; i < value.length; i++) {
      if (value[i] instanceof JTextField)
	( (JTextField) value[i]).setText(params[next++]);
    }
  }
  // The field texts may change width, so the bar is laid out again.
  revalidate();

}
}
