// Replacement for FabSpeedDial (io.github.yavski.fabspeeddial): a floating action button that,
// when tapped, shows the items of the menu resource given by the layout attribute app:fabMenu as
// small buttons above it, and reports preparing, item selection and closing to its MenuListener.
// Written from its caller (GalleryActivity) and its layout.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.internal.NavigationMenu;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class FabSpeedDial extends LinearLayout {

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private final NavigationMenu menu;
    private final LinearLayout items;
    private MenuListener listener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);

        // Only app:fabMenu is read here; the library's other layout attributes, such as fabGravity
        // and fabDrawable, are ignored, and the main button always shows the platform add icon.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        int menuRes = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();
        menu = new NavigationMenu(context);
        if (menuRes != 0) new MenuInflater(context).inflate(menuRes, menu);

        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        items.setGravity(Gravity.END);
        items.setVisibility(GONE);
        addView(items, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setImageResource(android.R.drawable.ic_input_add);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items.getVisibility() == VISIBLE) {
                    close();
                } else {
                    open();
                }
            }
        });
        addView(fab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }

    private void open() {
        if (listener != null && !listener.onPrepareMenu(menu)) return;
        items.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            // Each visible item becomes a plain Button with its title and icon, where the library
            // shows a small floating action button with a separate label.
            Button button = new Button(getContext());
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            button.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    items.setVisibility(GONE);
                    if (listener != null) listener.onMenuItemSelected(item);
                    close();
                }
            });
            items.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        items.setVisibility(VISIBLE);
    }

    private void close() {
        items.setVisibility(GONE);
        if (listener != null) listener.onMenuClosed();
    }
}
