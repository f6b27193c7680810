/*
 * Shows one tab of a professional's payout report: a coloured header with the payout total, and a
 * paged, pull-to-refresh list of appointments whose payouts are either pending (type 1) or
 * completed (type 2). onCreateView wires the views in a fixed order and starts the first load.
 * getTotalPayoutAmount fetches an access token, then requests the professional's total when the
 * list is empty, and always requests one page of appointments; prepareAppointments formats the
 * dates and appends the rows. The scroll listener drives paging through onLoadMore and
 * getTotalPayoutAmount(false), while the shared fields isLoading, page, lastPage, list and
 * tempList coordinate these asynchronous callbacks. Rows of type 100 and 101 are synthetic: a
 * next-payout header and a loading row.
 */
package com.priviro.services.home.settings.artist;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.TransactionsAdapter;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.event.ElevateTotalAmountEvent;
import com.priviro.services.event.ShowPayoutHelpDialogEvent;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointments;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.BaseFragment;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;
import com.priviro.services.view.SupportSwipeRefreshLayout;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own OnLoadMoreListener, so a scroll-triggered load appends a loading row before the
 * request starts.
 */
public class FragmentProfessionalPayoutReportTab extends BaseFragment implements OnLoadMoreListener{
    Bundle bundle;
    // 1 : fragment for pending amount, 2 : fragment for transferred amount
    int type;

    View root;

    /**
     * Set only through setTitle and returned by both getTitle and getSelfTag, so it stays null
     * until a caller assigns it.
     */
    String title;

    RelativeLayout totalAmountHeaderLayout;
    FontText totalAmountHeader;
    FontText totalAmountValue;
    ImageView transactionsBg;

    LinearLayout emptyStateLayout;
    FontText emptyStateHeader;
    FontText emptyStateDescription;

    RecyclerView transactionsRecyclerView;
    SupportSwipeRefreshLayout refresh;

    LinearLayoutManager layoutManager;
    TransactionsAdapter transactionsAdapter;
    /**
     * Rows shown by the adapter; every change to it is followed by an adapter notify call.
     */
    List<Appointment> list;
    /**
     * Holds the rows that a refresh cleared, so a failed request can put them back; a successful
     * page empties it.
     */
    List<Appointment> tempList;

    /**
     * Number of the last page requested: reset to 0 by a clearing load, incremented before each
     * request, and decremented again when a paging request fails.
     */
    int page;
    /**
     * Page size sent as the results parameter.
     */
    int result = 10;
    /**
     * Highest page number reported by the server; the scroll listener stops paging once page
     * reaches it.
     */
    int lastPage;

    /**
     * Guards getTotalPayoutAmount against overlapping loads; it is set once the token arrives and
     * cleared by prepareAppointments or an error path.
     */
    boolean isLoading;
    private boolean isExpanded;

    private float animatedAmount;

    /**
     * Shadow depth in pixels, applied to the header while the list is scrolled away from its first
     * row.
     */
    float elevation;
    boolean isFinish;

    private int previousTotal;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    private int lastVisibleItem;
    /**
     * Paging starts when the last visible row is within this many rows of the end.
     */
    private int visibleThreshold = 5;

    int lastKnownItemYear;
    int lastKnownItemMonth;
    int lastKnownItemDay;

    /**
     * Localised label that replaces the date for appointments on the current day, and for the next
     * payout when that payout is today.
     */
    String today;

    /**
     * Format strings that receive the professional's currency code once the profile arrives; the
     * Sgd variants are shown unchanged until then.
     */
    String totalAmountHeaderPending;
    String totalAmountHeaderHistory;
    String totalAmountHeaderPendingSgd;
    String totalAmountHeaderHistorySgd;

    OnLoadMoreListener onLoadMoreListener;

    /**
     * Passes the bundle as fragment arguments; onCreateView reads its fragment_type entry, so the
     * bundle should carry 1 or 2 to get the type-specific text and colours.
     */
    public static FragmentProfessionalPayoutReportTab create(Bundle bundle) {
        FragmentProfessionalPayoutReportTab fragment = new FragmentProfessionalPayoutReportTab();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so elevation events posted while the
        // fragment is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onElevateEvent(ElevateTotalAmountEvent event) {
        if (!Utility.isEmpty(event)) {
            toggleLayoutElevation(event.toElevate);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        bundle = getArguments();
        // A missing key gives 0, which matches neither tab in setupUI but still loads completed
        // payouts, because only type 1 selects the pending request.
        type = bundle.getInt("fragment_type", 0);

        root = inflater.inflate(R.layout.fragment_professional_payout_report_tab, container, false);

        // Order matters: setupUI uses strings from initResources, setupRecyclerView needs the
        // RecyclerView that setupUI finds, and setupRefresh hands that RecyclerView to the refresh
        // layout.
        initResources();
        setupUI();

        setupChangeLayout();
        setupRecyclerView();
        setupRefresh();

        // true clears any existing rows, starts from page 1 and fetches the total as well.
        getTotalPayoutAmount(true);

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Replays onResume when the tab becomes visible after it is already resumed, so work gated
        // on getUserVisibleHint in onResume also runs on a tab switch.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint()) {
            if (type == 1) {
                // pending amount

            } else if (type == 2) {
                // transferred amount


            }
        }
    }

    /* Helpers for headers */
    private void setupChangeLayout() {
        // Starting value for animateChanges: the first call takes the side-by-side branch and
        // flips the flag to false.
        isExpanded = true;
    }

    /**
     * Switches the total header between two arrangements, then flips isExpanded. With isExpanded
     * false, the header gets a fixed height, the label is centred, and the amount sits below it at
     * the 30 size. Otherwise, the header wraps its content, with the label on the left and the
     * amount on the right at the 16 size.
     */
    private void animateChanges() {
        ViewGroup.LayoutParams layout = totalAmountHeaderLayout.getLayoutParams();
        RelativeLayout.LayoutParams header = (RelativeLayout.LayoutParams) totalAmountHeader.getLayoutParams();
        RelativeLayout.LayoutParams value = (RelativeLayout.LayoutParams) totalAmountValue.getLayoutParams();

        if (!isExpanded) {
            totalAmountHeaderLayout.setGravity(Gravity.CENTER);
            layout.height = (int) getResources().getDimension(R.dimen.payout_total_height);

            header.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            // addRule with 0 clears a rule, removing anchors left over from the other arrangement.
            header.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            header.addRule(RelativeLayout.CENTER_VERTICAL, 0);

            value.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            value.addRule(RelativeLayout.BELOW, R.id.tv_payout_total_amount_header);
            value.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            value.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            // The START and END rules exist only from API 17, hence the version check.
            if (Build.VERSION.SDK_INT > 16) {
                value.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                header.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
            }


            // Reassigning the params and requesting layout makes the changed rules take effect.
            totalAmountHeaderLayout.setLayoutParams(layout);
            totalAmountHeader.setLayoutParams(header);
            totalAmountValue.setLayoutParams(value);

            totalAmountValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_30));

            totalAmountHeader.requestLayout();
            totalAmountValue.requestLayout();
            totalAmountHeaderLayout.requestLayout();
        } else {
            totalAmountHeaderLayout.setGravity(Gravity.CENTER_VERTICAL);
            layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Clears the centred, stacked rules from the other branch before anchoring the label
            // to the left.
            header.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            header.addRule(RelativeLayout.BELOW, 0);
            header.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            header.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);


            value.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            value.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            value.addRule(RelativeLayout.BELOW, 0);
            value.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            if (Build.VERSION.SDK_INT > 16) {
                value.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                header.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            }

            totalAmountHeader.setLayoutParams(header);
            totalAmountValue.setLayoutParams(value);
            totalAmountHeaderLayout.setLayoutParams(layout);

            totalAmountValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_16));


            totalAmountHeaderLayout.requestLayout();
            totalAmountHeader.requestLayout();
            totalAmountValue.requestLayout();
        }

        isExpanded = !isExpanded;
    }

    private float getAnimatedAmount() {
        return animatedAmount;
    }
    /* End helpers for headers */

    private void setupRefresh() {
        refresh = (SupportSwipeRefreshLayout) root.findViewById(R.id.srl_payout_report);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared first so that a refresh is never blocked by the guard in
                // getTotalPayoutAmount, even while a page load is in flight.
                isLoading = false;
                refresh.setRefreshing(true);

                getTotalPayoutAmount(true);
            }
        });
        refresh.setColorSchemeResources(R.color.pink500);
        refresh.setInternalRecyclerView(transactionsRecyclerView);
    }

    private void initResources() {
        today = getString(R.string.today);

        elevation = getResources().getDimension(R.dimen.cardview_default_elevation);

        totalAmountHeaderPending = getString(R.string.payout_total_amount_header_pending);
        totalAmountHeaderPendingSgd = getString(R.string.payout_total_amount_header_pending_sgd);
        totalAmountHeaderHistory = getString(R.string.payout_total_amount_header_history);
        totalAmountHeaderHistorySgd = getString(R.string.payout_total_amount_header_history_sgd);
    }

    private void setupRecyclerView() {
        // The lists are created only when null, so rows loaded before a new onCreateView are kept,
        // and the new adapter is built with them.
        if (list == null) {
            list = new ArrayList<>();
        }

        if (tempList == null) {
            tempList = new ArrayList<>();
        }

        transactionsAdapter = new TransactionsAdapter(getActivity(), list, type);

        layoutManager = new LinearLayoutManager(getActivity());
        transactionsRecyclerView.setHasFixedSize(true);
        transactionsRecyclerView.setAdapter(transactionsAdapter);
        transactionsRecyclerView.setLayoutManager(layoutManager);

        transactionsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The header gets a shadow whenever the first fully visible row is not row 0, that
                // is, once the list has scrolled.
                int displayedPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                toggleLayoutElevation(true);

                if (displayedPosition == 0) {
                    toggleLayoutElevation(false);
                }

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: with 10 rows and the last visible row at index 5, 10 <= 5 + 5, so the
                // next page loads, provided no load is running and page is below lastPage.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)
                        && page < lastPage) {
                    if (onLoadMoreListener!= null) {
                        // Appends the loading row before the request; the callbacks remove it
                        // again.
                        onLoadMoreListener.onLoadMore();
                    }
                    getTotalPayoutAmount(false);
                }
            }
        });
        // The fragment itself supplies the loading-row behaviour through onLoadMore.
        onLoadMoreListener = this;

        ItemClickSupport.addTo(transactionsRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // On the pending tab, row 0 is the next-payout header added by
                // prepareAppointments, so tapping it asks for the help dialog instead of opening
                // an appointment.
                if (type == 1 && position == 0) {
                    EventBus.getDefault().post(new ShowPayoutHelpDialogEvent());
                } else {
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    Appointment selected = list.get(position);

                    selected = FragmentProfessionalAppointments.prepareAppointment(selected);

                    // Posted as sticky so the appointment is still delivered to a subscriber that
                    // registers after WelcomeActivity starts.
                    EventBus.getDefault().postSticky(new CalendarItemSelectedEvent(selected));
                    i.putExtra("type", 6);
                    i.putExtra("enterAnim", android.R.anim.slide_in_left);
                    i.putExtra("exitAnim", android.R.anim.slide_out_right);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(transactionsAdapter);
        transactionsRecyclerView.addItemDecoration(headersDecor);

        // Cached sticky headers are recomputed after each notifyDataSetChanged, which the loads
        // call after changing rows.
        transactionsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
    }

    /**
     * clear true means a fresh load from page 1 that first moves the current rows into tempList;
     * false fetches the next page and appends to the current rows. A call made while isLoading is
     * true does nothing, and the flag is set only once the token arrives.
     */
    public void getTotalPayoutAmount(final boolean clear) {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    isLoading = true;

                    if (clear) {
                        // Backup, so the old rows can be restored if the request fails.
                        tempList.addAll(list);
                        list.clear();
                        transactionsAdapter.notifyDataSetChanged();

                        page = 0;
                        isFinish = false;
                    }

                    // A clearing load requests page 1; a paging load requests page + 1.
                    page++;

                    // The list is empty on a clearing load. A paging call runs after onLoadMore
                    // has added the loading row, so the total is fetched only for fresh loads.
                    if (list.size() == 0) {
                        RestClient.get().getProfessional(AppSettings.getCurrentProUserId(), accessToken)
                            .enqueue(new Callback<ResponseWrapper<Professional>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                                    if (isAdded()) {
                                        // 101 : progress item added by onLoadMore
                                        if (!Utility.isEmpty(list) && list.get(list.size() - 1).type == 101) {
                                            list.remove(list.size() - 1);
                                            transactionsAdapter.notifyItemRemoved(list.size());
                                        }

                                        if (!Utility.isEmpty(response)) {
                                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                Professional professional = response.body().getData();
                                                // Only the figure for this tab is shown, and only
                                                // when the server sent one; otherwise the header
                                                // keeps its previous text.
                                                if (type == 1 && !Utility.isEmpty(professional.payoutOutstandingDisplay)) {
                                                    totalAmountHeader.setText(String.format(totalAmountHeaderPending, professional.currencyCode));
                                                    totalAmountValue.setText(professional.payoutOutstandingDisplay);
                                                } else if (type == 2 && !Utility.isEmpty(professional.payoutCompleteDisplay)) {
                                                    totalAmountHeader.setText(String.format(totalAmountHeaderHistory, professional.currencyCode));
                                                    totalAmountValue.setText(professional.payoutCompleteDisplay);
                                                }
                                            } else {
                                                Utility.displayErrors(getActivity(), response, true);
                                            }
                                        } else {
                                            Utility.displayErrors(getActivity(), null, true);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                                    if (isAdded()) {
                                        if (!Utility.isEmpty(list) && list.get(list.size() - 1).type == 101) {
                                            list.remove(list.size() - 1);
                                            transactionsAdapter.notifyItemRemoved(list.size());
                                        }

                                        if (!Utility.isEmpty(t)) {
                                            t.printStackTrace();

                                            // An IOException signals a network problem, so a short
                                            // toast is shown in addition to displayErrors.
                                            if (t instanceof IOException) {
                                                Toast.makeText(getActivity(), getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        Utility.displayErrors(getActivity(), null, t, false);
                                    }
                                }
                            });
                    }

                    Map<String, String> params = new VaniHashMap<>();
                    params.put("access_token", accessToken);
                    params.put("professional_id", AppSettings.getCurrentProUserId());
                    params.put("page", String.valueOf(page));
                    params.put("results", String.valueOf(result));

                    Call<ResponseWrapper<List<Appointment>>> call;

                    // Any type other than 1, including the default 0, requests completed payouts.
                    if (type == 1) {
                        // pending payouts
                        call = RestClient.get().getPendingPayoutsAppointments(params);
                    } else {
                        // completed payouts
                        call = RestClient.get().getCompletedPayoutsAppointments(params);
                    }

                    call.enqueue(new Callback<ResponseWrapper<List<Appointment>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Appointment>>> call, Response<ResponseWrapper<List<Appointment>>> response) {
                            if (isAdded()) {
                                refresh.setRefreshing(false);
                                if (type == 1) {
                                    // Pending Payouts
                                } else if (type == 2) {
                                    // Payouts History
                                }

                                if (!Utility.isEmpty(list) && list.get(list.size() - 1).type == 101) {
                                    list.remove(list.size() - 1);
                                    transactionsAdapter.notifyItemRemoved(list.size());
                                }

                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        // Stored for the scroll listener, which stops paging once
                                        // page reaches it.
                                        lastPage = response.body().lastPage;

                                        List<Appointment> appointments = response.body().getData();

                                        if (!Utility.isEmpty(appointments)) {
                                            prepareAppointments(appointments);
                                        }
                                        // The new page has replaced the backed-up rows, so they
                                        // are dropped; returning skips the restore and the page
                                        // rollback below.
                                        tempList.clear();
                                        return;
                                    } else {
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), null, true);
                                }
                                // Reached only on failure: rows that a refresh cleared are put
                                // back.
                                if (!Utility.isEmpty(tempList)) {
                                    list.addAll(tempList);
                                    tempList.clear();

                                    transactionsAdapter.notifyDataSetChanged();
                                }

                                // A failed paging request gives back its page number, so the next
                                // scroll retries it; a clearing load keeps page at 1.
                                if (!clear) page--;
                                isLoading = false;
                                isFinish = true;
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Appointment>>> call, Throwable t) {
                            if (isAdded()) {
                                refresh.setRefreshing(false);
                                if (!Utility.isEmpty(list) && list.get(list.size() - 1).type == 101) {
                                    list.remove(list.size() - 1);
                                    transactionsAdapter.notifyItemRemoved(list.size());
                                }

                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();

                                    if (t instanceof IOException) {
                                        Toast.makeText(getActivity(), getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                if (!Utility.isEmpty(tempList)) {
                                    list.addAll(tempList);
                                    tempList.clear();

                                    transactionsAdapter.notifyDataSetChanged();
                                }

                                if (!clear) page--;
                                isLoading = false;
                                isFinish = true;

                                Utility.displayErrors(getActivity(), null, t, false);
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    // No request was sent, so page and isLoading are untouched; only the spinner
                    // and any loading row are undone.
                    refresh.setRefreshing(false);
                    if (!Utility.isEmpty(list) && list.get(list.size() - 1).type == 101) {
                        list.remove(list.size() - 1);
                        transactionsAdapter.notifyItemRemoved(list.size());
                    }

                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }

    /**
     * Formats each appointment's actionAt into desc and appends it; an appointment whose date
     * fails to parse is skipped. Example: an appointment at 14:05 today reads as the today label
     * plus ", 2:05 pm"; one earlier this year drops the year, and one from another year keeps it.
     */
    private void prepareAppointments(List<Appointment> appointments) {
        for (Appointment appointment : appointments) {
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH);
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);

            SimpleDateFormat formatDate = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
            SimpleDateFormat formatDateCurrentYear = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
            SimpleDateFormat formatTime = new SimpleDateFormat("h:mm a", Locale.getDefault());
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            // Lowercase markers replace the locale's AM/PM strings.
            symbols.setAmPmStrings(new String[]{"am", "pm"});
            formatTime.setDateFormatSymbols(symbols);

            Calendar getCal = Calendar.getInstance();
            Date date = AppSettings.parseDate(appointment.actionAt);

            if (!Utility.isEmpty(date)) {
                getCal.setTime(date);
                // The full date with the year is the default; the branches below shorten it for
                // today and for the current year.
                appointment.desc = formatDate.format(getCal.getTime()) + ", " + formatTime.format(getCal.getTime());
                if (getCal.get(Calendar.YEAR) == currentYear && getCal.get(Calendar.MONTH) == currentMonth &&
                        getCal.get(Calendar.DAY_OF_MONTH) == currentDay) {
                    appointment.desc = today + ", " + formatTime.format(getCal.getTime());
                } else if (getCal.get(Calendar.YEAR) == currentYear) {
                    appointment.desc = formatDateCurrentYear.format(getCal.getTime()) + ", " + formatTime.format(getCal.getTime());
                }

                // Added once per fresh pending load, before the first appointment, which is why
                // row 0 on the pending tab is this header. The date depends on today's weekday,
                // not on the appointment.
                if (list.size() == 0 && type == 1) {
                    // 100 : next payout header item
                    Appointment nextPayout = new Appointment();
                    nextPayout.type = 100;

                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
                    SimpleDateFormat todayFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
                    Calendar now = Calendar.getInstance();
                    int weekday = now.get(Calendar.DAY_OF_WEEK);

                    String nextPayoutText = "";

                    // Calendar numbers Sunday as 1, so 3 and 6 are Tuesday and Friday; on those
                    // days the next payout is today.
                    if (weekday == 3 || weekday == 6) {
                        nextPayoutText = today + ", " + todayFormat.format(now.getTime());
                    } else if (weekday >= Calendar.TUESDAY && weekday <= Calendar.FRIDAY){
                        // Wednesday (4) gives (3 + 6) % 7 = 2 days and Thursday (5) gives (2 + 6)
                        // % 7 = 1 day, both landing on Friday.
                        int days = ((Calendar.SATURDAY - weekday) + Calendar.FRIDAY) % 7;
                        now.add(Calendar.DAY_OF_YEAR, days);
                        nextPayoutText = dateFormat.format(now.getTime());
                    } else {
                        // saturday, sunday, monday move to the next tuesday
                        int days = ((Calendar.SATURDAY - weekday) + Calendar.TUESDAY) % 7;
                        // Saturday (7) gives (0 + 3) % 7 = 3, Sunday (1) gives (6 + 3) % 7 = 2 and
                        // Monday (2) gives (5 + 3) % 7 = 1, each landing on Tuesday.
                        now.add(Calendar.DAY_OF_YEAR, days);
                        nextPayoutText = dateFormat.format(now.getTime());
                    }

                    // The header row carries its date text in notes.
                    nextPayout.notes = nextPayoutText;
                    list.add(nextPayout);
                }
                list.add(appointment);
            }
        }

        transactionsAdapter.notifyDataSetChanged();

        // Cleared here rather than in the response callback, so further paging is allowed only
        // after the rows have been added.
        isLoading = false;

        // Any row hides the empty-state layout and the background image; isFinish ends true either
        // way.
        if (list.size() > 0) {
            emptyStateLayout.setVisibility(View.GONE);
            transactionsBg.setVisibility(View.GONE);
            isFinish = true;
        } else {
            isFinish = true;
        }
    }

    private void setupUI() {
        String pendingEmptyHeader = getString(R.string.payout_empty_pending_payouts);
        String pendingEmptyDescription = getString(R.string.payout_empty_pending_payouts_description);

        String pastEmptyHeader = getString(R.string.payout_empty_history_payouts);
        String pastEmptyDescription = getString(R.string.payout_empty_history_payouts_description);

        totalAmountHeaderLayout = (RelativeLayout) root.findViewById(R.id.rl_payout_total_amount_header);
        totalAmountHeader = (FontText) root.findViewById(R.id.tv_payout_total_amount_header);
        totalAmountValue = (FontText) root.findViewById(R.id.tv_payout_total_amount_value);
        transactionsBg = (ImageView) root.findViewById(R.id.imgv_payout_transactions_bg);

        emptyStateLayout = (LinearLayout) root.findViewById(R.id.ll_payout_transactions_empty);
        emptyStateHeader = (FontText) root.findViewById(R.id.tv_payout_transactions_empty_top);
        emptyStateDescription = (FontText) root.findViewById(R.id.tv_payout_transactions_empty_bottom);

        transactionsRecyclerView = (RecyclerView) root.findViewById(R.id.rcv_payout_report_transactions);

        // Starts without a shadow, since the list begins at its first row.
        toggleLayoutElevation(false);

        // Pending uses green and completed uses blue; the Sgd header text stands until the
        // profile's currency code arrives.
        if (type == 1) {
            totalAmountHeaderLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primaryGreen));
            totalAmountHeader.setText(totalAmountHeaderPendingSgd);
            emptyStateHeader.setText(pendingEmptyHeader);
            emptyStateDescription.setText(pendingEmptyDescription);
        } else if (type == 2) {
            totalAmountHeaderLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_400));
            totalAmountHeader.setText(totalAmountHeaderHistorySgd);
            emptyStateHeader.setText(pastEmptyHeader);
            emptyStateDescription.setText(pastEmptyDescription);
        }
    }

    private void toggleLayoutElevation(boolean isElevated) {
        ViewCompat.setElevation(totalAmountHeaderLayout, isElevated ? elevation : 0);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getSelfTag() {
        // The tag is the title, so it is null until setTitle is called.
        return title;
    }

    @Override
    public void onLoadMore() {
        Appointment progressAppt = new Appointment();
        progressAppt.type = 101;
        list.add(progressAppt);
        transactionsAdapter.notifyItemInserted(list.size() - 1);
    }
}
