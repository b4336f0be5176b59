/*
 * Menu row item holding an icon resource id and a label; getView fills the menu_item layout with
 * them, and onClick is an empty hook for subclasses.
 */
package sk.zalmezo.framework.basics.containers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyText;

/**
 * polozka menu
 */
public class MenuItem extends ListItem {

    private static final long serialVersionUID = 1L;

    /**
     * Created without an Item argument, so these properties are not entered into the inherited
     * properties map.
     */
    PropertyInt imageId = new PropertyInt("imageId", 0);
    PropertyText name = new PropertyText("name", "");

    public MenuItem(int imageId, String name) {
        this.imageId.setValue(imageId);
        this.name.setValue(name);
    }

    public void onClick() {
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a missing one is inflated, with attachToRoot false
        // because the list adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView =  inflater.inflate(R.layout.menu_item, parent, false);
        }

        TextView textName = (TextView)convertView.findViewById(R.id.textName);
        textName.setText(name.getValue());
        ImageView imageIcon = (ImageView)convertView.findViewById(R.id.imageIcon);
        imageIcon.setImageResource(imageId.getValue());

        return convertView;
    }

}
