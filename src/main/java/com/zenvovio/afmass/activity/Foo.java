/*
 * Shows the app's full name in a SelectableView and reports any text passed to its save listener
 * as a log line and a long toast. A button toggles between two states through its view tag. One
 * state calls selectAll and shows a download icon, and the other calls hideCursor and shows a
 * profile icon.
 */
package com.zenvovio.afmass.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovio.afmass.R;

import net.jaedong.textview.SelectableView;
import net.jaedong.textview.view.SelectableListener;

public class Foo extends AppCompatActivity {

    private SelectableView selectableView;
    private TextView emptyBoxBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foo);

        selectableView = (SelectableView) findViewById(R.id.selectableView);

        selectableView.setActivity(this);

        selectableView.setText(getString(R.string.app_full_name));

        selectableView.addOnSaveClickListener(new SelectableListener() {
            @Override
            public void selectedText(String selectedText) {
                Log.e("TAG", selectedText);
                Toast.makeText(Foo.this, selectedText, Toast.LENGTH_LONG).show();
            }
        });

        emptyBoxBtn = (TextView) findViewById(R.id.emptyBoxBtn);
        // Tag 0 is the start state, and setting it here keeps the Integer cast in onClick from
        // meeting a null tag.
        emptyBoxBtn.setTag(0);
        emptyBoxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first click selects all and sets tag 1, and the next click resets it to 0,
                // so clicks alternate between the two branches.
                if ((Integer)view.getTag() == 0) {
                    emptyBoxBtn.setBackgroundResource(R.drawable.ic_action_file_download);
                    selectableView.selectAll();
                    emptyBoxBtn.setTag(1);
                }
                else {
                    emptyBoxBtn.setBackgroundResource(R.drawable.ic_action_profile);
                    selectableView.hideCursor();
                    emptyBoxBtn.setTag(0);
                }
            }
        });
    }
}
