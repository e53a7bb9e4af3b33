// Stand-in for SelectableView's SelectableListener (net.jaedong.textview.view): told the selected
// text when the user saves a selection.
package net.jaedong.textview.view;

public interface SelectableListener {
    void selectedText(String selectedText);
}
