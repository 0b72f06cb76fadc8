package manager;

import java.util.ArrayList;

/** The paths picked so far, at most maxCount of them. */
public class SelectionManager {
    private static volatile SelectionManager instance;

    public int maxCount = 1;
    public final ArrayList<String> selectPaths = new ArrayList<String>();

    public static SelectionManager getInstance() {
        if (instance == null) {
            synchronized (SelectionManager.class) {
                if (instance == null) {
                    instance = new SelectionManager();
                }
            }
        }
        return instance;
    }

    /** Adds the path unless it is there already or maxCount paths are picked; tells if it was added. */
    public boolean addPath(String path) {
        if (selectPaths.contains(path) || selectPaths.size() >= maxCount) {
            return false;
        }
        return selectPaths.add(path);
    }
}
