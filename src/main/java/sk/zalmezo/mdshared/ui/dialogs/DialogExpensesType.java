/*
 * Shows expense types in the layout used for event types, with that layout's resolved-events
 * checkbox row hidden. An "all expense types" row with an empty id comes first. One row per type
 * follows, taken from the Slovak map and reordered by descending count. When the app language is
 * "en", each entry is swapped for the English entry with the same id, so the order follows Slovak
 * counts while the names are English. The row whose id matches settings.expenseType gets the
 * selected border.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Expenses;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.ExpenseType;

public class DialogExpensesType extends Dialog {

  @Override
  public void onShowing() {
    super.onShowing();

    showExpensesType();
  }

  private void showExpensesType()
  {
    final SettingsApplication settings = ApplicationMD.getSettingsApplication();


    // The events layout is reused, and its checkbox row applies only to events, so it is hidden
    // here.
    dialog.setContentView(R.layout.dialog_events_types);

    dialog.findViewById(R.id.checkboxLayout).setVisibility(View.GONE);


    LinearLayout container = dialog.findViewById(R.id.events_content);
    {
      ExpenseType expenseType = new ExpenseType();
      expenseType.id.setValue("");
      expenseType.name.setValue(ActivityMD.getActivity().getString(R.string.events_all_expenses_types));

      View item = expenseType.getView(ActivityMD.getActivity(), null, container);
      {
        if (settings.expenseType.getValue().equals(""))
          item.setBackgroundResource(R.drawable.shape_border_selected_blue);
      }

      container.addView(item);
    }
    LinkedHashMap<String, Entity> types = Expenses.getTypesSk();

    types = sortByCountValue(types);

    for (Map.Entry<String, Entity> entry : types.entrySet())
    {
      Entity type = entry.getValue();

      // For "en" the type is looked up in the English map by id, keeping the position it had in
      // the sorted Slovak map.
      if (ApplicationMD.getSettingsApplication().language.getValue().equals("en"))
        type = (Entity) Expenses.getTypesEn().get(type.id.getValue());

      // A new ExpenseType is filled from the entity's id and name, so getView renders it like the
      // leading "all" row.
      ExpenseType expenseType = new ExpenseType();
      expenseType.id.setValue(type.id.getValue());
      expenseType.name.setValue(type.name.getValue());

      View item = expenseType.getView(ActivityMD.getActivity(), null, container);
      {
        if (settings.expenseType.getValue().equals(expenseType.id.getValue()))
          item.setBackgroundResource(R.drawable.shape_border_selected_blue);
      }

      container.addView(item);
    }
  }

  /**
   * Returns a new LinkedHashMap with the entries in descending count order; the passed map is left
   * unchanged. Collections.sort is stable, so types with equal counts keep their original relative
   * order.
   */
  private static LinkedHashMap<String, Entity> sortByCountValue( LinkedHashMap<String, Entity> passedMap )
  {
    List<Map.Entry<String, Entity>> entryList = new LinkedList<>( passedMap.entrySet() );

    // highest count first
    Collections.sort( entryList, new Comparator<Map.Entry<String, Entity>>()
    {
      @Override
      public int compare( Map.Entry<String, Entity> lhs, Map.Entry<String, Entity> rhs )
      {
        // Both counts go through Integer.valueOf, are compared ascending, and the result is
        // negated. Example: counts 3 and 7 compare to -1, times -1 gives 1, so 7 is placed before
        // 3.
        return Integer.valueOf(lhs.getValue().count.getValue()).compareTo(Integer.valueOf(rhs.getValue().count.getValue()))*-1;

      }
    });

    // Reinserting in sorted order makes the LinkedHashMap iterate in that order.
    LinkedHashMap<String, Entity> sortedMap = new LinkedHashMap<>();
    for ( Map.Entry<String, Entity> entry : entryList )
    {
      sortedMap.put( entry.getKey(), entry.getValue() );
    }

    return sortedMap;
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
