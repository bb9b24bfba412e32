// Stand-in for the maker's search transition manager (com.transsion.widgetslib.util.search.SearchAnimManager),
// which is not part of this project. Called members only, without animation: the policy is 0 unless set,
// and enterSearch() opens the registered search bar directly.
package com.transsion.widgetslib.util.search;

import android.view.View;

import com.transsion.widgetslib.widget.SearchBar;

public class SearchAnimManager {
    public static final SearchAnimManager instance = new SearchAnimManager();

    public int actionPolicy = 0;
    public SearchBar searchBar;
    public View contentView;

    public static SearchAnimManager getInstance() {
        return instance;
    }

    public int getActionPolicy() {
        return actionPolicy;
    }

    public void setActionPolicy(int actionPolicy) {
        this.actionPolicy = actionPolicy;
    }

    public void setSecondPageSearchViews(SearchBar searchBar, View contentView) {
        this.searchBar = searchBar;
        this.contentView = contentView;
    }

    public void enterSearch() {
        if (searchBar != null) {
            searchBar.startSearch();
        }
    }
}
