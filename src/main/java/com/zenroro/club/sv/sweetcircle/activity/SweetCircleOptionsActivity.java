/*
 * Shows a two-choice picker whose title and rows depend on the launching intent's "type" extra,
 * and returns the chosen row to the caller. setupOptions reads "type" and "value", fills the
 * shared options list and installs the adapter. The item listener moves selectedValue and redraws
 * the list, and the OK button packs the type plus the chosen option's value and name into the
 * result. OptionsAdapter reads options and selectedValue straight from the enclosing activity, so
 * the highlighted row is whatever selectedValue names. initViews must run before setupOptions,
 * because setupOptions writes to titleText and optionList.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.tendcloud.dot.DotOnItemClickListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

public class SweetCircleOptionsActivity extends BaseActivity implements View.OnClickListener{

    private View cancelButton;
    private View okButton;
    private ListView optionList;
    private TextView titleText;

    private List<OptionItem> options = new ArrayList<>();

    /**
     * Holds a row position, not an option value, and is used as the index into options in onClick
     * and getView. Each option is built with a value equal to its position, so the incoming
     * "value" extra lands on the matching row: value 1 highlights the second row.
     */
    private int selectedValue = 0;
    /**
     * Selects the option set (1 or 2) and is echoed back in the result so the caller can tell
     * which setting was answered.
     */
    private int type ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_circle_options);
        initViews();
        setupOptions();
    }

    public void initViews(){
        cancelButton = findViewById(R.id.sweet_circle_options_cancel);
        cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        okButton = findViewById(R.id.sweet_circle_options_ok);
        okButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        titleText = (TextView)findViewById(R.id.sweet_circle_options_title);
        optionList = (ListView)findViewById(R.id.sweet_circle_options_listview);
    }

    private void setupOptions(){
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        selectedValue = intent.getIntExtra("value" ,0);
        // For any type other than 1 or 2, no options are added and the title is not set.
        if (type == 1) {
            titleText.setText("谁可以看");
            options.add(new OptionItem(0, "密友可见"));
            options.add(new OptionItem(1, "仅自己可见"));
        } else if (type == 2) {
            titleText.setText("官方推荐");
            options.add(new OptionItem(0, "允许推荐"));
            options.add(new OptionItem(1, "拒绝推荐"));
        }
        optionList.setOnItemClickListener(DotOnItemClickListener.getDotOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected does nothing; any other tap redraws the
                // whole list so getView moves the check icon.
                if (selectedValue == position) return;
                selectedValue = position;
                ((OptionsAdapter)optionList.getAdapter()).notifyDataSetChanged();
            }
        }));
        optionList.setAdapter(new OptionsAdapter(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sweet_circle_options_cancel:
                finish();
                break;
            case R.id.sweet_circle_options_ok:
                Intent intent = new Intent();
                intent.putExtra("type" ,type);
                // The result carries both the option's stored value and its display name, so the
                // caller can save one and show the other.
                intent.putExtra("value", options.get(selectedValue).getValue());
                intent.putExtra("value_name", options.get(selectedValue).getName());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private class OptionItem{
        private int value;
        private String name;

        OptionItem(int value ,String name){
            this.value = value;
            this.name = name;
        }
        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

    }

    /**
     * An inner class, so it reads the activity's options and selectedValue directly; item ids are
     * simply positions.
     */
    public class OptionsAdapter extends BaseAdapter{

        private Context context;

        public OptionsAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated and its child views are cached in a holder only when no recycled
            // view is offered; recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.tags_item_layout, null);
                holder.text = (TextView) convertView.findViewById(R.id.tagsText);
                holder.icon = (ImageView) convertView.findViewById(R.id.selectedimg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OptionItem optionItem = options.get(position);
            if (optionItem != null) {
                holder.text.setText(optionItem.getName());
            }
            // Both branches set the text color and the icon, so a recycled row never keeps the
            // look of the row it showed before.
            if (position == selectedValue) {
                holder.text.setTextColor(Color.BLACK);
                holder.icon.setImageResource(R.drawable.choice_yes);
            } else {
                holder.text.setTextColor(context.getResources().getColor(R.color.gray_99));
                holder.icon.setImageResource(R.drawable.choice_no);
            }
            return convertView;
        }
    }
    /**
     * Caches a row's two child views in the row's tag, so findViewById runs only when the row is
     * first inflated.
     */
    private class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
