package EVolve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import EVolve.util.DotSet;
import EVolve.util.Equators.StrictEquator;
import EVolve.util.phasedetectors.PhaseOperation;
import EVolve.util.phasedetectors.phasedetectorUI.PhaseDetectorToolBar;
import EVolve.util.phasedetectors.phasedetectorUI.PhaseDetectorToolBarState;
import EVolve.visualization.AxesPanel;
import EVolve.visualization.VisualizationManager;
import EVolve.visualization.XYViz.XYVisualization;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** Starts the program on a dot file, as a user does, and presses the toolbar's buttons. */
public class SceneTest {
  /**
   * Option names as the combo box lists them.
   */
  private static final String SET = "Phase Entity Set";
  private static final String TRIGGER = "Phase Entity Trigger";
  /**
   * The detector button's tooltip, also used as its key in this test.
   */
  private static final String DETECT = "Use detected phases as a new phase set";
  private PhaseDetectorToolBar toolBar;
  private AxesPanel panel;

  /**
   * main runs in this JVM and replaces the static managers for each test.
   */
  private void start(String file) {
    Scene.main(new String[] {file});
    toolBar = (PhaseDetectorToolBar) find(Scene.getUIManager(), c -> c instanceof PhaseDetectorToolBar);
    panel = (AxesPanel) find(Scene.getUIManager(), c -> c instanceof AxesPanel);
  }

  private static String write(String dots) throws Exception {
    File file = File.createTempFile("dots", ".txt");
    file.deleteOnExit();
    Files.write(file.toPath(), dots.getBytes(StandardCharsets.UTF_8));
    return file.getPath();
  }

  @After
  public void closeWindow() {
    // Each test opens a new window, so the last one is disposed here.
    Scene.getUIManager().dispose();
  }

  /**
   * Depth-first, in component order; returns the first match or null.
   */
  private static Component find(Container root, Predicate<Component> wanted) {
    for (Component c : root.getComponents()) {
      if (wanted.test(c)) return c;
      Component inner = c instanceof Container ? find((Container) c, wanted) : null;
      if (inner != null) return inner;
    }
    return null;
  }

  private JButton button(String tip) {
    return (JButton) find(toolBar, c -> c instanceof JButton && tip.equals(((JButton) c).getToolTipText()));
  }

  private JComboBox combo() {
    return (JComboBox) toolBar.getComponent(0);
  }

  /** The n-th text field of the option shown on the toolbar. */
  private JTextField field(int n) {
    // Counts only fields lying directly on the toolbar; n starts at 0.
    return (JTextField) Arrays.stream(toolBar.getComponents())
        .filter(c -> c instanceof JTextField).skip(n).findFirst().get();
  }

  private void assertPhases(Integer... phases) {
    assertEquals(Arrays.asList(phases), panel.getPhases());
  }

  private ArrayList<Integer> phases(Integer... phases) {
    return new ArrayList<>(Arrays.asList(phases));
  }

  /** Presses the button and returns the text of the error dialog that it opens, closing it. */
  private String pressExpectingError(String tip) throws Exception {
    String[] message = new String[1];
    // The error dialog is modal and blocks doClick, so another thread closes it. It polls every
    // 100 ms for about 10 s and leaves null if no dialog shows.
    Thread closer = new Thread(() -> {
      for (int i = 0; i < 100 && message[0] == null; i++) {
        for (Window w : Window.getWindows()) {
          JOptionPane pane = (JOptionPane) find(w, c -> c instanceof JOptionPane);
          if (w.isShowing() && pane != null) {
            message[0] = (String) pane.getMessage();
            w.dispose();
          }
        }
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    });
    closer.start();
    button(tip).doClick();
    closer.join();
    return message[0];
  }

  private void clickInterval(int interval) {
    Insets in = panel.getInsets();
    // Aims at the middle of a column with 5 intervals, as in examples/dots.txt: (2i + 1)/10 of the
    // width maps back to i.
    int x = in.left + (2 * interval + 1) * (panel.getWidth() - in.left - in.right) / 10;
    // dispatchEvent runs the listeners before returning, so the phases are already changed on the
    // next line.
    panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, 20, 1, false));
  }

  @Test
  public void startOpensWindowWithDotsAndToolbar() {
    start("examples/dots.txt");
    assertTrue(Scene.getUIManager().isShowing());
    assertEquals("dots.txt", Scene.getUIManager().getTitle());
    assertTrue(toolBar.isShowing());
    assertEquals(BorderLayout.NORTH,
        ((BorderLayout) Scene.getUIManager().getContentPane().getLayout()).getConstraints(toolBar));
    XYVisualization visual = (XYVisualization) Scene.getVisualizationManager().getActiveVisualization();
    // examples/dots.txt holds 10 dots.
    assertEquals(10, visual.getDotSets().stream().mapToInt(DotSet::getSize).sum());
    assertEquals(3, combo().getItemCount());
    assertEquals("Strict phase detector", combo().getSelectedItem());
    assertEquals(TRIGGER, combo().getItemAt(1));
    assertEquals(SET, combo().getItemAt(2));
  }

  @Test
  public void startRejectsMissingOrBadInput() throws Exception {
    // No argument, a missing file, and a bad third line; the blank second line still counts.
    String[][] cases = {{}, {"no-such-file.txt"}, {write("0 1\n\n2 x\n")}};
    String[] says = {"Usage", "no-such-file.txt", "line 3"};
    for (int i = 0; i < cases.length; i++) {
      // main calls System.exit, so each case runs in its own JVM.
      ArrayList<String> command = new ArrayList<>(Arrays.asList(
          System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "EVolve.Scene"));
      command.addAll(Arrays.asList(cases[i]));
      Process process = new ProcessBuilder(command).start();
      assertEquals(1, process.waitFor());
      String[] lines = new String(process.getErrorStream().readAllBytes()).split("\n");
      // Each failure prints exactly one line.
      assertEquals(1, lines.length);
      assertTrue(lines[0], lines[0].contains(says[i]));
    }
  }

  @Test
  public void choosingAnOptionShowsItsControlsThenTheSharedButtons() {
    start("examples/dots.txt");
    combo().setSelectedItem(SET);
    Component[] shown = toolBar.getComponents();
    // The option's own controls come first; the shared buttons start at index 6.
    assertEquals(15, shown.length);
    assertEquals("2", field(0).getText());
    assertEquals("0.05", field(1).getText());
    String[] tips = {"Append phases to the current phase set", "Set phases and use them as a new phase set",
        "Copy phase in the current visualization", "Paste phase to the current visualization",
        "Add phase manually", "Remove phase manually", "Undo", "Redo", "Disable Phase Detector"};
    for (int i = 0; i < tips.length; i++) {
      assertEquals(tips[i], ((JButton) shown[6 + i]).getToolTipText());
    }
  }

  @Test
  public void refreshFollowsTheActiveVisualization() {
    start("examples/dots.txt");
    VisualizationManager manager = Scene.getVisualizationManager();
    XYVisualization visual = (XYVisualization) manager.getActiveVisualization();
    combo().setSelectedItem(SET);

    manager.setActiveVisualization(null);
    toolBar.refresh();
    // With no active visualization, the strict detector's option is gone.
    assertEquals(2, combo().getItemCount());
    assertEquals(TRIGGER, combo().getItemAt(0));
    JButton close = button("Disable Phase Detector");
    for (Component c : toolBar.getComponents()) {
      // Only the disable button stays usable.
      if (!(c instanceof JSeparator)) assertEquals(c == close, c.isEnabled());
    }

    manager.setActiveVisualization(visual);
    toolBar.refresh();
    assertEquals("Strict phase detector", combo().getItemAt(0));
    assertEquals(SET, combo().getSelectedItem());

    // A frozen visualization keeps all three options after the active one is cleared.
    visual.setFreezed(true);
    manager.setActiveVisualization(null);
    toolBar.refresh();
    assertEquals(3, combo().getItemCount());
    assertTrue(combo().isEnabled());
  }

  @Test
  public void toolbarParamsAreSavedAndPutBack() {
    start("examples/dots.txt");
    combo().setSelectedItem(SET);
    field(0).setText("5");
    field(1).setText("0.5");
    HashMap params = toolBar.getToolbarParams();
    assertEquals("5;0.5;", params.get(SET));
    field(0).setText("7");
    field(1).setText("0.7");
    toolBar.setToolbarParams(params);
    assertEquals("5", field(0).getText());
    assertEquals("0.5", field(1).getText());

    // An empty field is saved and put back as empty, and an unknown option is ignored.
    field(0).setText("");
    params = toolBar.getToolbarParams();
    params.put("Gone detector", "1;");
    field(0).setText("7");
    toolBar.setToolbarParams(params);
    assertEquals("", field(0).getText());
    assertEquals("0.5", field(1).getText());
  }

  @Test
  public void toolBarStateCloneKeepsItsSelectionAndFlags() {
    start("examples/dots.txt");
    XYVisualization visual = (XYVisualization) Scene.getVisualizationManager().getActiveVisualization();
    PhaseDetectorToolBarState state = visual.getPhaseDetector().getToolBarState();
    toolBar.updateToolBarState(state);
    PhaseDetectorToolBarState copy = (PhaseDetectorToolBarState) state.clone();

    combo().setSelectedItem(SET);
    toolBar.enableButton(false);
    toolBar.updateToolBarState(state);
    // The state follows the toolbar, while the earlier clone keeps selection 0 and its flag.
    assertEquals(2, state.selectedOption);
    assertFalse(((boolean[]) state.optionsControlState.get(SET))[0]);
    assertEquals(0, copy.selectedOption);
    assertTrue(((boolean[]) copy.optionsControlState.get(SET))[0]);
  }

  private static DotSet dots(int... entities) {
    DotSet set = new DotSet();
    for (int entity : entities) set.addElement(entity);
    return set;
  }

  @Test
  public void strictEquatorComparesPositionByPosition() {
    StrictEquator equator = new StrictEquator();
    assertTrue(equator.isEqual(dots(1, 2), dots(1, 2)));
    assertFalse(equator.isEqual(dots(1, 2), dots(2, 1)));
    assertFalse(equator.isEqual(dots(1, 2), dots(1, 2, 2)));
  }

  @Test
  public void detectorDrawsAppendsAndUsesTheTypedNoise() throws Exception {
    start("examples/dots.txt");
    button(DETECT).doClick();
    // With noise 0, intervals 0, 2 and 4 begin new sets in the example.
    assertPhases(0, 2, 4);
    assertTrue(button("Undo").isEnabled());
    BufferedImage plot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
    panel.paint(plot.getGraphics());
    Insets in = panel.getInsets();
    // Phase 2 is drawn at 2/5 of the inner width; the next pixel is white, so the line is one
    // pixel wide.
    int x = in.left + 2 * (panel.getWidth() - in.left - in.right) / 5;
    assertEquals(Color.red.getRGB(), plot.getRGB(x, panel.getHeight() / 2));
    assertEquals(Color.white.getRGB(), plot.getRGB(x + 1, panel.getHeight() / 2));

    field(0).setText("2");
    button(DETECT).doClick();
    // With noise 2, start 2 lies within 2 of start 0 and is dropped.
    assertPhases(0, 4);

    // The phases are set directly so the result of the failing press shows. The dialog does not
    // stop drawing: the earlier noise 2 is used and 0, 4 come back.
    panel.setPhases(phases(1));
    field(0).setText("x");
    assertEquals("Noise Tolerance must be an integer!",
        pressExpectingError(DETECT));
    assertPhases(0, 4);

    field(0).setText("0");
    panel.setPhases(phases(1, 4));
    // Appending merges [1, 4] with [0, 2, 4].
    button("Append detected phases to the current phase set").doClick();
    assertPhases(0, 1, 2, 4);
  }

  @Test
  public void entityTriggerDrawsAppendsAndRejectsABadThreshold() throws Exception {
    start("examples/dots.txt");
    combo().setSelectedItem(TRIGGER);
    button("Trigger phases and use them as a new phase set").doClick();
    assertPhases(0, 2);
    assertTrue(button("Undo").isEnabled());

    panel.setPhases(phases(3));
    button("Append triggered phases to the current phase set").doClick();
    assertPhases(0, 2, 3);

    // Here the bad field stops the press, and the phases stay as they were.
    field(0).setText("high");
    assertEquals("Noise Tolerance must be an integer!",
        pressExpectingError("Trigger phases and use them as a new phase set"));
    assertPhases(0, 2, 3);
  }

  @Test
  public void entitySetDrawsAppendsAndRejectsABadThreshold() throws Exception {
    start("examples/dots.txt");
    combo().setSelectedItem(SET);
    button("Set phases and use them as a new phase set").doClick();
    // The option's defaults give 0, 3; with noise 0, interval 2 also starts a phase.
    assertPhases(0, 3);
    assertTrue(button("Undo").isEnabled());

    field(0).setText("0");
    button("Set phases and use them as a new phase set").doClick();
    assertPhases(0, 2, 4);

    panel.setPhases(phases(1));
    button("Append phases to the current phase set").doClick();
    assertPhases(0, 1, 2, 4);

    // An empty field is refused and the phases stay unchanged.
    field(1).setText("");
    assertEquals("Noise Tolerance must be an integer!",
        pressExpectingError("Append phases to the current phase set"));
    assertPhases(0, 1, 2, 4);
  }

  @Test
  public void rulesSkipNoiseAndEmptyIntervalsAndKeepTheirThresholdEdges() throws Exception {
    // intervals 0: {1, 2}, 1: empty, 2: {1, 3}, 3: {1, 3, 4, 5}
    start(write("0 1\n0 2\n2 1\n2 3\n3 1\n3 3\n3 4\n3 5\n"));
    PhaseOperation operation = Scene.getVisualizationManager().getPhaseOperation();
    // Trigger at 0.5: {1, 3} has 1 of 2 unseen and {1, 3, 4, 5} has 2 of 4 unseen, so 0, 2, 3.
    // With noise 1, 3 is within 1 of 2.
    operation.triggerPhases(0, 0.5f, false);
    assertPhases(0, 2, 3);
    operation.triggerPhases(1, 0.5f, false);
    assertPhases(0, 2);
    // Entity set at 0.5: the empty interval 1 differs by 1, so it starts. {1, 3, 4, 5} against {1,
    // 3} differs by exactly 0.5, which is not more.
    operation.entitySetPhases(0, 0.5f, false);
    assertPhases(0, 1, 2);
    // With noise 1, interval 1 is dropped and the phase set stays {1, 2}; {1, 3} then differs by
    // 2/3.
    operation.entitySetPhases(1, 0.5f, false);
    assertPhases(0, 2);
  }

  @Test
  public void copyAndPaste() {
    start("examples/dots.txt");
    JButton paste = button("Paste phase to the current visualization");
    assertFalse(paste.isEnabled());
    button("Copy phase in the current visualization").doClick();
    // Copying an empty phase list leaves paste disabled.
    assertFalse(paste.isEnabled());

    button(DETECT).doClick();
    button("Copy phase in the current visualization").doClick();
    assertTrue(paste.isEnabled());
    field(0).setText("2");
    button(DETECT).doClick();
    paste.doClick();
    assertPhases(0, 2, 4);
    // The paste was one step, so one undo returns to 0, 4.
    button("Undo").doClick();
    assertPhases(0, 4);
  }

  @Test
  public void addAndRemoveByClickingThePlot() {
    start("examples/dots.txt");
    button("Add phase manually").doClick();
    clickInterval(1);
    assertPhases(1);
    assertTrue(button("Undo").isEnabled());
    // The armed click was used up, so this click changes nothing.
    clickInterval(3);
    assertPhases(1);

    button("Add phase manually").doClick();
    clickInterval(4);
    button("Remove phase manually").doClick();
    // Of starts 1 and 4, 4 is nearest to 3.
    clickInterval(3);
    assertPhases(1);
    button("Undo").doClick();
    assertPhases(1, 4);
    assertTrue(button("Redo").isEnabled());

    button("Add phase manually").doClick();
    clickInterval(2);
    assertPhases(1, 2, 4);
    // A new change empties redo.
    assertFalse(button("Redo").isEnabled());
  }

  @Test
  public void undoAndRedoStepThroughTheChanges() {
    start("examples/dots.txt");
    JButton undo = button("Undo");
    JButton redo = button("Redo");
    button(DETECT).doClick();
    field(0).setText("2");
    button(DETECT).doClick();

    undo.doClick();
    assertPhases(0, 2, 4);
    assertTrue(undo.isEnabled() && redo.isEnabled());
    undo.doClick();
    // Two undos return to the empty start.
    assertPhases();
    assertFalse(undo.isEnabled());
    redo.doClick();
    redo.doClick();
    assertPhases(0, 4);
    assertFalse(redo.isEnabled());

    undo.doClick();
    button(DETECT).doClick();
    assertFalse(Scene.getVisualizationManager().getPhaseOperation().redoable());
  }

  @Test
  public void closeHidesTheToolbarAndClearsThePlot() {
    start("examples/dots.txt");
    button(DETECT).doClick();
    button("Disable Phase Detector").doClick();
    assertFalse(toolBar.isVisible());
    assertFalse(Scene.getVisualizationManager().isPhaseDetectorEnabled());
    assertPhases();
  }

  @Test
  public void phaseOperationDoesNothingWithoutAnActiveVisualization() {
    start("examples/dots.txt");
    button(DETECT).doClick();
    Scene.getVisualizationManager().setActiveVisualization(null);
    PhaseOperation operation = Scene.getVisualizationManager().getPhaseOperation();
    operation.triggerPhases(0, 0.8f, false);
    operation.undo();
    // No active visualization, so nothing is armed and the click changes nothing; the history
    // stays.
    operation.add();
    clickInterval(3);
    assertPhases(0, 2, 4);
    assertTrue(operation.undoable());
  }
}
