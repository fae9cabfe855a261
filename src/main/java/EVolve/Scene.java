/*
 * Starts the program on the dot file named by the first argument: readDots turns it into one dot
 * set per interval, and main wraps them in a single XYVisualization, makes it the active one of a
 * new VisualizationManager, then opens the UIManager window. Both managers sit in static fields,
 * so other classes reach them through the getters once main has set them.
 */
package EVolve;

import EVolve.util.DotSet;
import EVolve.visualization.VisualizationManager;
import EVolve.visualization.XYViz.XYVisualization;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Starts the program on a dot file and hands out the program-wide managers.
 */
public class Scene {
  /**
   * Stays null until main sets it, so the getters are only useful after startup.
   */
  private static VisualizationManager visualizationManager;
  private static UIManager uiManager;

  public static VisualizationManager getVisualizationManager() {
    return visualizationManager;
  }

  public static UIManager getUIManager() {
    return uiManager;
  }

  /**
   * The path is resolved relative to this class's package, so "a.gif" is looked up as
   * EVolve/images/a.gif; a missing resource gives null.
   */
  public static URL getGifURL(String name) {
    return Scene.class.getResource("images/" + name);
  }

  public static void showErrorMessage(String text) {
    JOptionPane.showMessageDialog(uiManager, text, "Error", JOptionPane.ERROR_MESSAGE);
  }

  public static void main(String[] args) {
    ArrayList<DotSet> dotSets;
    try {
      if (args.length == 0) {
        // Thrown so that a missing argument is reported by the same print-and-exit path as a file
        // that cannot be read.
        throw new IOException("Usage: java -jar evolve.jar DOTFILE");
      }
      dotSets = readDots(args[0]);
    }
    catch (IOException e) {
      System.err.println(e.getMessage());
      System.exit(1);
      // Needed for the compiler's definite-assignment check on dotSets, since it cannot know that
      // exit does not return.
      return;
    }

    XYVisualization visualization = new XYVisualization(dotSets);
    visualizationManager = new VisualizationManager();
    visualizationManager.getVisualizationList().add(visualization);
    visualizationManager.setActiveVisualization(visualization);

    // Only the last path element becomes the title, for example "data/run.dot" gives "run.dot".
    uiManager = new UIManager(Paths.get(args[0]).getFileName().toString(), visualization);
    // Must come before refreshToolBar, which shows the toolbar only while this flag is set.
    visualizationManager.enablePhaseDetector(true);
    uiManager.refreshToolBar();
    uiManager.setVisible(true);
  }

  /**
   * Reads one dot a line, the interval then the entity; intervals with no dot get an empty set.
   */
  private static ArrayList<DotSet> readDots(String file) throws IOException {
    List<String> lines;
    try {
      lines = Files.readAllLines(Paths.get(file));
    }
    catch (IOException | InvalidPathException e) {
      // InvalidPathException from Paths.get is unchecked, so it is wrapped here to reach main's
      // IOException handler.
      throw new IOException("Cannot read " + file + ": " + e);
    }

    ArrayList<DotSet> dotSets = new ArrayList<>();
    for (int n = 0; n < lines.size(); n++) {
      String line = lines.get(n).trim();
      if (line.isEmpty()) continue;
      // At most nine digits keeps each number below Integer.MAX_VALUE, so parseInt cannot
      // overflow, and with no sign allowed an interval is never negative.
      if (!line.matches("\\d{1,9}\\s+\\d{1,9}")) {
        throw new IOException(file + ", line " + (n + 1) + ": not two whole numbers: " + line);
      }
      String[] dot = line.split("\\s+");
      int interval = Integer.parseInt(dot[0]);
      // Pads the list up to the interval, so a first line "3 7" creates sets 0 to 3 with 0 to 2
      // empty; lines may come in any interval order.
      while (dotSets.size() <= interval) {
        dotSets.add(new DotSet());
      }
      dotSets.get(interval).addElement(Integer.parseInt(dot[1]));
    }
    return dotSets;
  }
}
