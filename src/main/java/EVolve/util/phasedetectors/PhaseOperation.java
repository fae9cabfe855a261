package EVolve.util.phasedetectors;

import EVolve.Scene;
import EVolve.util.DotSet;
import EVolve.visualization.AxesPanel;
import EVolve.visualization.Visualization;
import EVolve.visualization.XYViz.XYVisualization;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Stack;
import java.util.TreeSet;

import javax.swing.JScrollPane;

/**
 * Computes, edits and keeps the history of the phase starts of the active XY visualization's plot.
 * Each change is one step that can be undone; it does nothing while no XY visualization is active.
 */
public class PhaseOperation {
  /**
   * pastePhase hands over a copy, so the panel and the undo stack never hold this list.
   */
  private ArrayList<Integer> clipboard = new ArrayList<>();
  /**
   * Entries are whole lists kept by reference, so a list once on the panel must not be changed in
   * place; edits work on copies.
   */
  private Stack<ArrayList<Integer>> undoSteps = new Stack<>();
  private Stack<ArrayList<Integer>> redoSteps = new Stack<>();
  /**
   * The panel with a pending click listener, kept so a new add() or remove() can take that
   * listener off.
   */
  private AxesPanel armedPanel;
  private MouseAdapter armedClick;

  /**
   * A non-empty interval starts a phase when at least threshold of its entities are not yet seen;
   * the entities of each interval that starts one are then seen.
   */
  public void triggerPhases(int noise, float threshold, boolean append) {
    XYVisualization visual = activeVisualization();
    if (visual == null) return;

    ArrayList<Integer> phases = new ArrayList<>();
    HashSet<Integer> seen = new HashSet<>();
    for (int i = 0; i < visual.getDotSets().size(); i++) {
      HashSet<Integer> entities = entities(visual.getDotSets().get(i));
      HashSet<Integer> unseen = new HashSet<>(entities);
      unseen.removeAll(seen);
      // The isEmpty test comes first to avoid 0/0. startPhase comes last, so seen grows only when
      // a phase is really added. For seen {1, 2} and interval {1, 3}: 1 of 2 is unseen, 0.5 >=
      // 0.5, so a phase starts.
      if (!entities.isEmpty() && (float) unseen.size() / entities.size() >= threshold
          && startPhase(phases, i, noise)) {
        seen.addAll(entities);
      }
    }
    change(phases, append);
  }

  /**
   * Interval 0 starts a phase; a later interval starts one when the share of entities that it and
   * the current phase's start do not have in common is more than threshold.
   */
  public void entitySetPhases(int noise, float threshold, boolean append) {
    XYVisualization visual = activeVisualization();
    if (visual == null) return;

    ArrayList<Integer> phases = new ArrayList<>();
    HashSet<Integer> phaseEntities = new HashSet<>();
    for (int i = 0; i < visual.getDotSets().size(); i++) {
      HashSet<Integer> entities = entities(visual.getDotSets().get(i));
      HashSet<Integer> union = new HashSet<>(entities);
      union.addAll(phaseEntities);
      HashSet<Integer> common = new HashSet<>(entities);
      common.retainAll(phaseEntities);
      // Both sets empty gives 0, so no phase. Phase {1, 2} against {1, 3}: union 3, common 1, 2/3.
      // An empty interval against {1, 2} gives 1.
      float difference = union.isEmpty() ? 0 : (float) (union.size() - common.size()) / union.size();
      // Interval 0 is forced even when empty. phaseEntities moves only when startPhase really
      // adds.
      if ((i == 0 || difference > threshold) && startPhase(phases, i, noise)) {
        phaseEntities = entities;
      }
    }
    change(phases, append);
  }

  /**
   * Adds a phase start at interval unless it is at most noise intervals after the last one; tells
   * whether it was added.
   */
  static boolean startPhase(ArrayList<Integer> phases, int interval, int noise) {
    // Compares with the last start added, not the last candidate: with the last start at 2 and
    // noise 1, interval 3 is dropped and 4 is added.
    if (!phases.isEmpty() && interval - phases.get(phases.size() - 1) <= noise) {
      return false;
    }
    phases.add(interval);
    return true;
  }

  /**
   * Makes phases the plot's phase starts, or merges them into the current ones (sorted, no
   * repeats), as one step that can be undone.
   */
  void change(ArrayList<Integer> phases, boolean append) {
    AxesPanel panel = activePanel();
    // With no active XY plot, no undo step is pushed either.
    if (panel == null) return;

    if (append) {
      // The TreeSet sorts and drops repeats: [1, 4] with [0, 2, 4] gives [0, 1, 2, 4].
      TreeSet<Integer> merged = new TreeSet<>(panel.getPhases());
      merged.addAll(phases);
      phases = new ArrayList<>(merged);
    }
    // A new change starts a new branch of history, so redo steps are dropped.
    undoSteps.push(panel.getPhases());
    redoSteps.clear();
    panel.setPhases(phases);
    panel.repaint();
  }

  public void copyPhase() {
    AxesPanel panel = activePanel();
    if (panel != null) {
      clipboard = new ArrayList<>(panel.getPhases());
    }
  }

  public boolean clipboardIsEmpty() {
    return clipboard.isEmpty();
  }

  public void pastePhase() {
    // An empty clipboard clears the plot, still as one undo step.
    change(new ArrayList<>(clipboard), false);
  }

  public void add() {
    armClick(true);
  }

  public void remove() {
    armClick(false);
  }

  /**
   * The next click on the plot adds a phase start at the clicked interval, or removes the phase
   * start nearest to it; a later add() or remove() takes the place of one not yet clicked.
   */
  private void armClick(final boolean adding) {
    // Only one armed click may be pending; otherwise one click would run both listeners.
    if (armedPanel != null) {
      armedPanel.removeMouseListener(armedClick);
    }
    // Captured now, so the click maps with this plot's interval count even if the active
    // visualization changes.
    final XYVisualization visual = activeVisualization();
    armedPanel = activePanel();
    if (armedPanel == null) return;

    armedClick = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        AxesPanel panel = (AxesPanel) e.getComponent();
        // A one-shot listener: each add() or remove() handles a single click.
        panel.removeMouseListener(this);

        int columns = visual.getDotSets().size();
        Insets in = panel.getInsets();
        // The inverse of AxesPanel's columns. With width 500 and 5 intervals, an offset of 150
        // gives 150 * 5 / 500 = 1. The clamp catches clicks on the border.
        int interval = (e.getX() - in.left) * columns / (panel.getWidth() - in.left - in.right);
        interval = Math.max(0, Math.min(columns - 1, interval));

        if (adding) {
          // Appending keeps the existing starts and adds no repeat.
          change(new ArrayList<>(Collections.singletonList(interval)), true);
        }
        else if (!panel.getPhases().isEmpty()) {
          ArrayList<Integer> phases = new ArrayList<>(panel.getPhases());
          Integer nearest = phases.get(0);
          for (Integer phase : phases) {
            // The strict < makes a tie go to the first in list order: for starts 1 and 3, a click
            // at 2 removes 1.
            if (Math.abs(phase - interval) < Math.abs(nearest - interval)) {
              nearest = phase;
            }
          }
          // nearest is an Integer, so this removes by value; an int here would remove by index.
          phases.remove(nearest);
          change(phases, false);
        }
        // The phases change outside any toolbar button, so the toolbar is refreshed here.
        Scene.getUIManager().refreshToolBar();
      }
    };
    armedPanel.addMouseListener(armedClick);
  }

  public void undo() {
    step(undoSteps, redoSteps);
  }

  public void redo() {
    step(redoSteps, undoSteps);
  }

  public boolean undoable() {
    return !undoSteps.isEmpty();
  }

  public boolean redoable() {
    return !redoSteps.isEmpty();
  }

  private void step(Stack<ArrayList<Integer>> from, Stack<ArrayList<Integer>> to) {
    AxesPanel panel = activePanel();
    if (panel == null || from.isEmpty()) return;

    // The current list goes on the other stack, so undo and redo reverse each other.
    to.push(panel.getPhases());
    panel.setPhases(from.pop());
    panel.repaint();
  }

  /**
   * Duplicates collapse: [1, 1, 2] gives {1, 2}, so shares count distinct entities.
   */
  private static HashSet<Integer> entities(DotSet set) {
    HashSet<Integer> entities = new HashSet<>();
    for (int i = 0; i < set.getSize(); i++) {
      entities.add(set.getElement(i));
    }
    return entities;
  }

  private XYVisualization activeVisualization() {
    Visualization visual = Scene.getVisualizationManager().getActiveVisualization();
    return visual instanceof XYVisualization ? (XYVisualization) visual : null;
  }

  private AxesPanel activePanel() {
    XYVisualization visual = activeVisualization();
    // Relies on XYVisualization's panel being a JScrollPane whose view is the AxesPanel.
    return visual == null ? null : (AxesPanel) ((JScrollPane) visual.getPanel()).getViewport().getView();
  }
}
