/*
 * A text component that fills a layout's message TextView with its text, color and font size,
 * where a color or size of zero means the layout's own value is kept. The setters store the value
 * and also apply it straight away when a view already exists, so they work before or after the
 * view is built.
 */
package sk.zalmezo.framework.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ui.Component;

public class Text extends Component
{
    private String message;
    private int    color;
    private int    fontSize;

    public Text(String message)
    {
        super(R.layout.component_text);
        this.message = message;
    }

    public View getView(ViewGroup parent)
    {
        // The superclass call is expected to set the inherited view; when it stays null nothing is
        // styled and null is returned.
        super.getView(parent);
        
        if(view != null)
        {
            if(message != null)
                ((TextView)view.findViewById(R.id.message)).setText(message);
            if(color != 0)
                ((TextView)view.findViewById(R.id.message)).setTextColor(color);
            if(fontSize != 0)
                ((TextView)view.findViewById(R.id.message)).setTextSize(fontSize);
        }
        
        return view;
    }

    public void setColor(int color)
    {
        this.color = color;
        if(color != 0 && getView() != null)
            ((TextView)view.findViewById(R.id.message)).setTextColor(color);
    }

    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
        if(fontSize != 0 && getView() != null)
            ((TextView)view.findViewById(R.id.message)).setTextSize(fontSize);
    }
}
