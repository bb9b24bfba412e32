/*
 * Screen contract that receives the country list to display.
 */
package app.login;

import com.transsion.xuanniao.account.model.data.CountryData;

import java.util.ArrayList;

import app.base.BaseView;

public interface CountryView extends BaseView {
    void showCountries(ArrayList<CountryData.Country> countries);
}
