/*
 * A spinner that also notifies its item-selected listener when code selects the position that is
 * already selected. The base AdapterView skips the callback when the selection does not change.
 * The four constructors only pass their arguments on.
 */
package sk.zalmezo.mdshared.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner
{
	public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode)
	{
		super(context, attrs, defStyleAttr, mode);
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public CustomSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomSpinner(Context context, int mode)
	{
		super(context, mode);
	}

	@Override
	public void setSelection(int pos, boolean animate)
	{
		// Read before calling super, because super updates the selected position.
		boolean sameSelected = pos == getSelectedItemPosition();
		super.setSelection(pos, animate);

		// Only the same-position case is called here; a real change already reaches the listener
		// through the base class, so this avoids a double callback.
		if (sameSelected && this.getOnItemSelectedListener() != null)
			//doing the callback if the position is the same as previously selected
			this.getOnItemSelectedListener().onItemSelected(this, this.getSelectedView(), pos, this.getSelectedItemId());
	}

	@Override
	public void setSelection(int pos)
	{
		// Same rule as the two-argument overload: compare before super changes the selection.
		boolean sameSelected = pos == getSelectedItemPosition();
		super.setSelection(pos);

		if (sameSelected && this.getOnItemSelectedListener() != null)
			//doing the callback if the position is the same as previously selected
			this.getOnItemSelectedListener().onItemSelected(this, this.getSelectedView(), pos, this.getSelectedItemId());
	}
}
