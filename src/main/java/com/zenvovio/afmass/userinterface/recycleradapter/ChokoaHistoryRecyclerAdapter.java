/*
 * Lists saved code history entries and chooses each entry's icon from the first character of its
 * code. On a tap, it turns the stored JSON back into a Person, Exhibitor or Product and passes it
 * to the registered listener. The row's History is captured in the click listener at bind time.
 * optionSelected then picks the model type from the same first character and parses getHistory()
 * through DataManager. Parse failures are shown as a short error toast and are not passed on.
 */
package com.zenvovio.afmass.userinterface.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.common.Chokoa;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.model.Exhibitor;
import com.zenvovio.afmass.data.model.History;
import com.zenvovio.afmass.data.model.Person;
import com.zenvovio.afmass.data.model.Product;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChokoaHistoryRecyclerAdapter extends RecyclerView.Adapter<ChokoaHistoryRecyclerAdapter.ViewHolder> {

    private Context context;
    private DataManager manager;
    private List<History> histories;
    private OnOptionSelected onOptionSelected;

    public ChokoaHistoryRecyclerAdapter(Context context, List<History> histories) {
        // One DataManager is created here and reused to rebuild models on every tap.
        this.manager = new DataManager(context);
        this.context = context;
        this.histories = histories;
    }

    @Override
    public ChokoaHistoryRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_chokoa_history, parent, false);
        return new ChokoaHistoryRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChokoaHistoryRecyclerAdapter.ViewHolder holder, int position) {
        final History history = histories.get(holder.getAdapterPosition());
        holder.tvName.setText(history.getTitle());
        // Binding reads charAt(0) of the code, so every entry needs a non-empty code. An empty one
        // throws here, outside the try in optionSelected.
        holder.tvChokoaCode.setText(history.getChokoaCode());

        // "E" and "P" have icons of their own. Other prefixes, including "M", get the layout's
        // avatar back, as a recycled row may still show another row's icon.
        if(String.valueOf(history.getChokoaCode().charAt(0)).equals(Chokoa.CODE_EXHIBITOR)) {
            holder.ivIcon.setBackgroundResource(R.drawable.shp_chokoa_history_exhibitor);
            holder.ivIcon.setImageResource(R.mipmap.ic_exhibitor_white_48dp);
        } else if(String.valueOf(history.getChokoaCode().charAt(0)).equals(Chokoa.CODE_PRODUCT)) {
            holder.ivIcon.setBackgroundResource(R.drawable.shp_chokoa_history_product);
            holder.ivIcon.setImageResource(R.mipmap.ic_products_white_48dp);
        } else {
            holder.ivIcon.setBackgroundResource(0);
            holder.ivIcon.setImageResource(R.drawable.img_avatar);
        }

        // A new listener is set on each bind, so a recycled row always sends its current entry,
        // not the one it showed before.
        holder.llChokoaHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionSelected(history);
            }
        });
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    /**
     * Until a listener is set, taps parse nothing and have no effect.
     */
    public void setOnOptionSelected(OnOptionSelected onOptionSelected) {
        this.onOptionSelected = onOptionSelected;
    }

    private void optionSelected(History history) {
        try {
            if (onOptionSelected != null) {
                // Person entries store a JSON array whose first object holds the person, while
                // exhibitor and product entries store a single JSON object. A code starting with
                // any other character is ignored without a toast.
                if(String.valueOf(history.getChokoaCode().charAt(0)).equals(Chokoa.CODE_PERSON)) {
                    JSONArray jsonArray = new JSONArray(history.getHistory());
                    // An empty array makes getJSONObject(0) throw a JSONException, which ends in
                    // the toast below.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    Person person = manager.getPerson(jsonObject);
                    onOptionSelected.onPersonSelected(person);
                } else if(String.valueOf(history.getChokoaCode().charAt(0)).equals(Chokoa.CODE_EXHIBITOR)) {
                    JSONObject jsonObject = new JSONObject(history.getHistory());
                    Exhibitor exhibitor = manager.getExhibitor(jsonObject);
                    onOptionSelected.onExhibitorSelected(exhibitor);
                } else if(String.valueOf(history.getChokoaCode().charAt(0)).equals(Chokoa.CODE_PRODUCT)) {
                    JSONObject jsonObject = new JSONObject(history.getHistory());
                    Product product = manager.getProduct(jsonObject);
                    onOptionSelected.onProductSelected(product);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.msg_an_error_occurred, Toast.LENGTH_SHORT).show();
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llChokoaHistory;
        private ImageView ivIcon;
        private TextView tvName, tvChokoaCode;

        private ViewHolder(View view) {
            super(view);

            llChokoaHistory = (LinearLayout) view.findViewById(R.id.ll_chokoa_history);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvChokoaCode = (TextView) view.findViewById(R.id.tv_chokoa_code);
        }
    }

    /**
     * Receives tapped entries. At most one of its methods is called per tap, chosen by the code's
     * first character.
     */
    public interface OnOptionSelected {
        void onPersonSelected(Person person);

        void onExhibitorSelected(Exhibitor exhibitor);

        void onProductSelected(Product product);
    }
}
