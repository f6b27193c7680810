package com.priviro.services.home.artist.home.report;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.priviro.services.AppSettings;
import com.priviro.services.model.ProfessionalStats;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * What the three dashboard pages (bookings, revenue, views) share: loading the current professional's
 * statistics of the last six months, month by month, and painting the graph legends.
 */
class GraphHelper {

    private final Context context;

    public GraphHelper(Context context) {
        this.context = context;
    }

    /**
     * Loads the statistics from the first day of the month five months ago until today, in intervals
     * of one month (the newest interval first), and hands them to the callback.
     */
    public void getDataFromServer(final GraphDataLoadedCallback callback) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("start", ProfessionalStats.getStartDate());
                params.put("end", ProfessionalStats.getEndDate());
                params.put("interval", ProfessionalStats.getTimeInMinutes());

                RestClient.get().getProfessionalStats(AppSettings.getCurrentProUserId(), params)
                        .enqueue(new Callback<ResponseWrapper<ProfessionalStats>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<ProfessionalStats>> call, Response<ResponseWrapper<ProfessionalStats>> response) {
                                if (!Utility.isEmpty(response) && response.isSuccessful()
                                        && !Utility.isEmpty(response.body())
                                        && !Utility.isEmpty(response.body().getData())
                                        && !Utility.isEmpty(response.body().getData().intervalStats)) {
                                    callback.success(response.body().getData());
                                } else {
                                    Utility.displayErrors(context, response, true);
                                    callback.failure();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<ProfessionalStats>> call, Throwable t) {
                                Timber.e(t, "Could not load the professional's statistics");
                                Utility.displayErrors(context, null, t, true);
                                callback.failure();
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                Utility.displayErrors(context, null, new Throwable(msg), true);
                callback.failure();
            }
        });
    }

    /**
     * Gives the view its own copy of the drawable as background, so that the caller can recolour it
     * (legend lines and squares share one drawable resource).
     */
    @SuppressWarnings("deprecation")
    public static void toggleBackground(View view, Drawable drawable) {
        if (view == null || drawable == null) {
            return;
        }
        Drawable background = drawable.mutate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }
}
