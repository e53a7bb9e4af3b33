// Replacement for SelectableView (net.jaedong.textview): text the user can select, with a save
// action shown while text is selected; a click on it hands the selection to the listeners added
// with addOnSaveClickListener. Written from its caller (Foo).
package net.jaedong.textview;

import android.app.Activity;
import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jaedong.textview.view.SelectableListener;

import java.util.ArrayList;
import java.util.List;

public class SelectableView extends LinearLayout {

    private final TextView textView;
    private final Button saveButton;
    private final List<SelectableListener> listeners = new ArrayList<>();
    private Activity activity;

    public SelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        saveButton = new Button(context);
        textView = new TextView(context) {
            @Override
            protected void onSelectionChanged(int selStart, int selEnd) {
                super.onSelectionChanged(selStart, selEnd);
                saveButton.setVisibility(selStart != selEnd ? VISIBLE : GONE);
            }
        };
        saveButton.setText("Save");
        saveButton.setVisibility(GONE);
        textView.setTextIsSelectable(true);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(saveButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int start = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
                int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
                if (start < 0 || start == end) return;
                String selected = textView.getText().subSequence(start, end).toString();
                for (SelectableListener listener : listeners) {
                    listener.selectedText(selected);
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setText(String text) {
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }

    public void selectAll() {
        Selection.selectAll((Spannable) textView.getText());
    }

    public void hideCursor() {
        Selection.removeSelection((Spannable) textView.getText());
    }

    public void addOnSaveClickListener(SelectableListener listener) {
        listeners.add(listener);
    }
}
