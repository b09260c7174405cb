/*
 * A spinner whose dropdown rows each carry a toggle that records a direction flag per item, so a
 * selection reports both the chosen item and that item's flag. SpinnerSortAdapter keeps one
 * boolean per item. A toggle change writes that boolean and then forwards to the SortSpinner,
 * which re-selects the item if it is the current one so that the listener is told again. The
 * adapter must be set through setAdapter(SpinnerSortAdapter), which wires it to the spinner, and
 * onItemSelected casts the spinner's adapter to SpinnerSortAdapter.
 */
package core.primadesk.com.fragments.customClasses;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import core.primadesk.com.R;

import java.lang.reflect.Field;
import java.util.Vector;

public class SortSpinner extends Spinner implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener  {

    /**
     * Like OnItemSelectedListener, except that onItemSelected also gets asc, the adapter's stored
     * toggle state for that position.
     */
    public static interface OnItemSelectedChangeListener {
        void onNothingSelected(AdapterView<?> parent);

        void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id, boolean asc);
    }

    ;

    @TargetApi(21)
    public SortSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SortSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SortSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SortSpinner(Context context, int mode) {
        super(context, mode);
    }

    public SortSpinner(Context context) {
        super(context);
    }

    private OnItemSelectedChangeListener mOnItemSelectedChangeListener;

    /**
     * This overloads rather than overrides Spinner.setAdapter, so the wiring happens only when the
     * argument's static type is SpinnerSortAdapter.
     */
    public void setAdapter(SpinnerSortAdapter adapter) {
        adapter.setParent(this);
        adapter.setOnCheckedChangeListener(this);
        this.setOnItemSelectedListener(this);
        super.setAdapter(adapter);
    }

    public void SetOnItemSelectedChangeListener(OnItemSelectedChangeListener onItemSelectedChangeListener) {
        mOnItemSelectedChangeListener = onItemSelectedChangeListener;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Re-applies the current position without animation before telling the listener.
        this.setSelection(getSelectedItemPosition(), false);
        if (mOnItemSelectedChangeListener != null) {
            mOnItemSelectedChangeListener.onNothingSelected(adapterView);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (mOnItemSelectedChangeListener != null) {
            // The flag is read from the adapter at call time. The toggle listener writes it before
            // calling onCheckedChanged, so a re-selection after a toggle reports the new value.
            mOnItemSelectedChangeListener.onItemSelected(adapterView, view, position, id,
                    ((SpinnerSortAdapter)adapterView.getAdapter()).isSelected(position));
        }
    }

    /**
     * Returns the fields declared by clazz and by all its superclasses, private ones included.
     * getDeclaredFields on one class alone would miss the inherited fields.
     */
    public Vector<Field> getAllFields(Class<?> clazz)
    {
        return getAllFieldsRec(clazz, new Vector<Field>());
    }

    private Vector<Field> getAllFieldsRec(Class<?> clazz, Vector<Field> vector)
    {
        // Recursing before adding puts ancestor fields first, so SortSpinner's own fields come
        // last in the vector.
        Class<?> superClazz = clazz.getSuperclass();
        if(superClazz != null)
            getAllFieldsRec(superClazz, vector);

        Field[] fields = clazz.getDeclaredFields();
        if(fields != null && fields.length > 0)
        {
            for(int i=0; i<fields.length; ++i)
                vector.add(fields[i]);
        }

        return vector;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The tag is the row position as a decimal string, set by the adapter each time a dropdown
        // row is bound.
        String position = (String) compoundButton.getTag();
        int pos = Integer.parseInt(position);

        //FIX DOUBLE SELECTION
        if (this.getSelectedItemPosition() == pos) {
            // Only a toggle on the currently selected row reaches here; toggles on other rows just
            // update the adapter. Setting mOldSelectedPosition to -1 and mDataChanged to true
            // makes the setSelection below count as a new selection, so onItemSelected fires again
            // for the same position.
            Vector<Field> fields = getAllFields(this.getClass());
            // Every field in the hierarchy is checked by name. A failed write prints its trace and
            // the loop continues.
            for (Field field : fields) {
                if ("mOldSelectedPosition".equals(field.getName())) {
                    field.setAccessible(true);
                    try {
                        field.setInt(this, -1);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if ("mDataChanged".equals(field.getName())) {
                    field.setAccessible(true);
                    try {
                        field.setBoolean(this, true);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            this.setSelection(pos, false);
        }
    }

    public static class SpinnerSortAdapter extends ArrayAdapter<String> {
        private Context context;
        private String[] objects;
        /**
         * One flag per item, all false at first. It is indexed by position and read by
         * getDropDownView, getView, getSortDirection and isSelected.
         */
        private boolean[] sortDirections;
        private int resource;
        private android.widget.CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
        private SortSpinner parent;

        public void setParent(SortSpinner spinner) {
            parent = spinner;
        }

        public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
            mOnCheckedChangeListener = onCheckedChangeListener;
        }

        /**
         * context must be an Activity, because both view methods cast it to get a layout inflater.
         */
        public SpinnerSortAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.objects = objects;
            this.context = context;
            this.resource = resource;
            sortDirections = new boolean[objects.length];
        }

        public boolean getSortDirection(int position) {
            return sortDirections[position];
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the tag, checked state, listener and label are set again on
            // every call.
            View mySpinner = convertView;
            if (mySpinner == null) {
                LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
                mySpinner = inflater.inflate(resource, parent, false);
            }

            TextView label = (TextView) citrix.android.view.View.findViewById(mySpinner, R.id.spinnerItemText);
            ToggleButton direction = (ToggleButton) citrix.android.view.View.findViewById(mySpinner, R.id.spinnerItemCheckBox);
            direction.setTag(String.valueOf(position));
            // Cleared before setChecked so that restoring the stored state while binding is not
            // passed to SortSpinner as a user toggle, which would re-select the current item.
            direction.setOnCheckedChangeListener(null);
            direction.setChecked(sortDirections[position]);
            direction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    String position = (String) compoundButton.getTag();
                    int pos = Integer.parseInt(position);

                    // Stored before forwarding, so SortSpinner's re-selection reads the new flag
                    // through isSelected.
                    sortDirections[pos] = isChecked;
                    if (mOnCheckedChangeListener!=null) {
                        mOnCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                    }
                }
            });
            label.setText(objects[position]);

            return mySpinner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mySpinner = convertView;
            if (mySpinner == null) {
                LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
                // The closed spinner always uses documents_sort_spinner, not the resource given to
                // the constructor.
                mySpinner = inflater.inflate(R.layout.documents_sort_spinner, parent, false);
            }

            TextView label = (TextView) citrix.android.view.View.findViewById(mySpinner, R.id.spinnerItemText);
            ToggleButton direction = (ToggleButton) citrix.android.view.View.findViewById(mySpinner, R.id.spinnerItemCheckBox);
            direction.setTag(String.valueOf(position));
            // The toggle here only mirrors the stored flag. This method attaches no listener, so
            // it never writes sortDirections.
            direction.setChecked(sortDirections[position]);

            // The label is the sort_spinner_prefix string followed by the item text.
            label.setText(citrix.android.content.Context.getResources(this.context).getString(R.string.sort_spinner_prefix) + objects[position]);

            return mySpinner;
        }

        /**
         * Returns the same value as getSortDirection. This package-private form is the one
         * onItemSelected uses.
         */
        boolean isSelected(int position) {
            return sortDirections[position];
        }
    }
}
