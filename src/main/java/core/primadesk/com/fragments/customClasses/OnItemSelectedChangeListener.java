package core.primadesk.com.fragments.customClasses;

/**
 * The sort spinner's listener, by its top-level name.
 */
public interface OnItemSelectedChangeListener extends SortSpinner.OnItemSelectedChangeListener {
}
