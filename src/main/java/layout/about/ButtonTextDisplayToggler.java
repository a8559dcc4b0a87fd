/*
 * Ties a compound button's checked state to one view's visibility: checked makes the view VISIBLE,
 * unchecked makes it GONE so it leaves the layout.
 */
package layout.about;

import android.view.View;
import android.widget.CompoundButton;

public class ButtonTextDisplayToggler implements CompoundButton.OnCheckedChangeListener {

    private final View viewObject;

    public ButtonTextDisplayToggler(View viewObject){
        this.viewObject = viewObject;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            viewObject.setVisibility(View.VISIBLE);
        }
        else{
            viewObject.setVisibility(View.GONE);
        }
    }
}
