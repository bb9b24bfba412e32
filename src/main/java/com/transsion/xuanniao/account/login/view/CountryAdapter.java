/*
 * Lists countries as rows of a name and an optional "+code", building each row in code and reusing
 * rows the list passes back. The selected row is found by dialing code, with the name as a
 * tiebreak, and drawn bold in the link colour. selectPosition records a pick and then tells
 * OnCountryClickListener.
 */
package com.transsion.xuanniao.account.login.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

/**
 * Country rows: the display name and, when showCode is set, the dialing code. The selected row
 * is shown in the link colour; a pick is reported through the listener.
 */
public class CountryAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<CountryData.Country> countries;
    /**
     * Changing it redraws every row with the code shown or hidden.
     */
    public boolean showCode = true;
    public String selectedCode;
    public String selectedName;
    public OnCountryClickListener onCountryClickListener;

    public CountryAdapter(Context context, ArrayList<CountryData.Country> countries) {
        this.context = context;
        setCountries(countries);
    }

    public void setCountries(ArrayList<CountryData.Country> countries) {
        // A null list becomes empty, so getCount returns 0 and getView is never called.
        this.countries = countries == null ? new ArrayList<CountryData.Country>() : countries;
        notifyDataSetChanged();
    }

    public void setShowCode(boolean showCode) {
        this.showCode = showCode;
        notifyDataSetChanged();
    }

    /**
     * Selects the row with this code; where several share it, the one whose English or display
     * name is also the given name.
     */
    public void setSelectedCountry(String code, String name) {
        // Only stores the values; the row is looked up again in getSelectedPosition on each
        // redraw.
        selectedCode = code;
        selectedName = name;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        int position = -1;
        for (int i = 0; i < countries.size(); i++) {
            CountryData.Country country = countries.get(i);
            // Rows A and B both have code "7": with selectedName equal to B's name, B's index is
            // returned; with any other name, A's (the first match).
            if (!TextUtils.isEmpty(selectedCode) && selectedCode.equals(country.code)) {
                if (TextUtils.equals(selectedName, country.country) || TextUtils.equals(selectedName, country.displayName)) {
                    return i;
                }
                if (position < 0) {
                    position = i;
                }
            }
        }
        // When no row has the code, 0 is returned, so row 0 is the selected row whenever
        // selectedCode is set.
        return Math.max(position, 0);
    }

    public void selectPosition(int position) {
        CountryData.Country country = countries.get(position);
        // Stores the row's country field as the name, which the name check in getSelectedPosition
        // compares against.
        setSelectedCountry(country.code, country.country);
        if (onCountryClickListener != null) {
            onCountryClickListener.onCountryClick(position);
        }
    }

    public void setOnCountryClickListener(OnCountryClickListener listener) {
        onCountryClickListener = listener;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built here, so a recycled row always has the name at child 0 and the code at
        // child 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            // 16 dp of padding, converted to pixels.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(context));
        }
        CountryData.Country country = countries.get(position);
        TextView name = (TextView) row.getChildAt(0);
        TextView code = (TextView) row.getChildAt(1);
        name.setText(country.displayName);
        code.setText("+" + country.code);
        code.setVisibility(showCode ? View.VISIBLE : View.GONE);
        // An empty selectedCode highlights nothing, even though getSelectedPosition then returns
        // 0.
        boolean selected = position == getSelectedPosition() && !TextUtils.isEmpty(selectedCode);
        name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        if (selected) {
            name.setTextColor(ContextCompat.getColor(context, R.color.xn_link_color));
        } else {
            // Copies the code's colour so a recycled row that was highlighted goes back to the
            // normal colour.
            name.setTextColor(code.getCurrentTextColor());
        }
        return row;
    }

    public interface OnCountryClickListener {
        void onCountryClick(int position);
    }
}
