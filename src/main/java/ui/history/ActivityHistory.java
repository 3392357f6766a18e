/*
 * Keeps a process-wide, browser-like list of screen classes with a cursor, plus a title per class.
 * position counts the entries up to and including the current one, so the current screen is
 * history.get(position - 1). push writes at the cursor, back and forward move the cursor, and the
 * peek methods only read it.
 */
package ui.history;

import com.alvotec.dadw.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activityの遷移経過を管理する
 */

public class ActivityHistory {
    public static final ActivityHistory instance = new ActivityHistory();

    private final List<Class<? extends BaseActivity>> history = new ArrayList<Class<? extends BaseActivity>>();
    private final Map<Class<? extends BaseActivity>, String> titles;
    private int position;

    private ActivityHistory() {
        history.add(MainActivity.class);
        // Position 1 makes MainActivity, at index 0, the current screen.
        position = 1;
        titles = new HashMap<Class<? extends BaseActivity>, String>();
    }

    public static ActivityHistory getInstance() {
        return instance;
    }

    public String getTitle(Class<? extends BaseActivity> c) {
        return titles.get(c);
    }

    public Class<? extends BaseActivity> peekForward() {
        if (position < history.size()) {
            return history.get(position);
        }
        return null;
    }

    public Class<? extends BaseActivity> peekBackward() {
        // An earlier entry other than MainActivity exists only when position is at least 3;
        // otherwise MainActivity is returned, so this never returns null.
        if (position - 2 >= 1) {
            return history.get(position - 2);
        }
        return MainActivity.class;
    }

    /**
     * ホーム遷移用: 1つ目に戻す
     */
    public void reset() {
        position = 1;
    }

    public Class<? extends BaseActivity> forward() {
        if (position < history.size()) {
            return history.get(position++);
        }
        return null;
    }

    public Class<? extends BaseActivity> back() {
        // For example, with [Main, A, B] and position 3, position becomes 2 and A is returned.
        if (position - 2 >= 1) {
            position--;
            return history.get(position - 1);
        }
        position = 1;
        return MainActivity.class;
    }

    public void push(Class<? extends BaseActivity> c) {
        if (position >= history.size()) {
            history.add(c);
            position++;
        } else {
            // Overwriting keeps any later entries, so forward can still reach them.
            history.set(position++, c);
        }
    }

    public void setTitle(Class<? extends BaseActivity> c, String title) {
        titles.put(c, title);
    }
}
