package com.seltelor.lazymediadeluxe.ui.tv.loaders;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PresenterSelector;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ads.AdItem;
import com.seltelor.lazymediadeluxe.ads.AdLoader;
import com.seltelor.lazymediadeluxe.model.ItemType;

import java.util.ArrayList;

/**
 * Loader for the ads row. Ad batches can arrive from AdLoader before or after the loader's own
 * background pass, and both cases are handled.
 */
public class AdsLoader extends AsyncTaskLoader {

    Activity activity;
    AdLoader itemLoader;
    boolean resultRequested;
    ArrayList<ItemType> results;

    @Override
    public Object loadInBackground() {
        return collectResults();
    }

    public AdsLoader(Activity activity) {
        super(activity);
        this.activity = activity;
        this.resultRequested = false;
        this.results = null;
        itemLoader = new AdLoader(this.activity, new AdLoader.AdLoadListener() {
            @Override
            public void onItemsLoaded(ArrayList<AdItem> result) {
                // Until collectResults has run, batches are buffered in results in arrival order.
                // After that, each batch is handed straight to deliverResult.
                if (!resultRequested) {
                    // Пришли результаты до запроса на получение, которые нужно запомнить
                    if (results == null)
                        results = new ArrayList<ItemType>();
                    results.addAll(AdLoader.toTvItems(result));
                } else {
                    // Пришли результаты уже после запроса, выбрасываем в вывод
                    deliverResult(AdLoader.toTvItems(result));
                }
            }
        });
    }

    /**
     * Sets the flag and returns a new list of whatever was buffered, so that each load delivers new
     * data. The result is null if no batch has arrived yet. All later batches skip the buffer.
     */
    public ArrayList collectResults() {
        // Выставляем флаг получения результата
        resultRequested = true;
        return results == null ? null : new ArrayList<>(results);
    }

    public static ListRow createAdsRow(Context context, long id, PresenterSelector presenterSelector, ArrayList result) {
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenterSelector);
        listRowAdapter.addAll(0, result);
        return new ListRow(
                new HeaderItem(id, BaseApplication.formatHeader(context.getString(R.string.ads_header))),
                listRowAdapter
        );
    }

}
