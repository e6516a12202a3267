package com.fb.iwidget.preferences;

import com.fb.iwidget.model.App;
import com.fb.iwidget.model.Shortcut;
import com.fb.iwidget.model.Widget;

import java.util.Comparator;

/**
 * Orders widgets, shortcuts and apps by their index
 */
public class SnapItemIndexComparator implements Comparator<Object>
{
    @Override
    public final int compare(Object itemLeft, Object itemRight)
    {
        // Subtraction orders items by ascending index, so 3 versus 5 gives -2. Objects of any
        // other type count as -1 and sort before indexes of 0 or more.
        return getIndex(itemLeft) - getIndex(itemRight);
    }

    /**
     * Item index
     *
     * @param object Widget, shortcut or app
     * @return index of the item, -1 for any other object
     */
    private int getIndex(Object object)
    {
        // widget
        if (object instanceof Widget)
        {
            return ((Widget) object).getIndex();
        }
        // shortcut
        else if (object instanceof Shortcut)
        {
            return ((Shortcut) object).getIndex();
        }
        // app
        else if (object instanceof App)
        {
            return ((App) object).getIndex();
        }

        return -1;
    }
}
