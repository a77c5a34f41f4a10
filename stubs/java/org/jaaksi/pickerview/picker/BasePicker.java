// Stand-in for jaaksi pickerview (org.jaaksi.pickerview, not served): the base of a picker made of wheel columns
// side by side, shown inline in a container; each column is handed to the Interceptor before it is added.
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.jaaksi.pickerview.widget.PickerView;

public abstract class BasePicker {

    public interface Interceptor {
        void intercept(PickerView pickerView, LinearLayout.LayoutParams params);
    }

    protected final Context context;
    private final LinearLayout pickerContainer;
    private ViewGroup container;
    private Interceptor interceptor;

    protected BasePicker(Context context) {
        this.context = context;
        pickerContainer = new LinearLayout(context);
        pickerContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    /** A new column of the given width weight, added after the others. */
    protected PickerView createPickerView(float weight) {
        PickerView pickerView = new PickerView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        if (interceptor != null) {
            interceptor.intercept(pickerView, params);
        }
        pickerContainer.addView(pickerView, params);
        return pickerView;
    }

    /** Puts the columns into the container. */
    public void show() {
        if (pickerContainer.getParent() == null) {
            container.addView(pickerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
