/*
 * Maps order status strings from the server to enum values and turns each status into a drawable
 * and a pair of localized labels for the order history. Matching is by suffix, and unrecognized or
 * null input becomes OTHER. For NEW orders, both the image and the labels also depend on whole
 * minutes since creation, from getMinutesFromCreateTime. This gives three stages, split at 5 and
 * 13 minutes. The labels are looked up in CacheResSingleton's dictionary from label names built by
 * buildLabelName.
 */
package com.vallaro.model;

import android.util.Pair;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public enum HistoryOrderStatus {
    NEW("new"),
    PENDING("pending"),
    COMPLETE("complete"),
    ON_THE_WAY("on_the_way"),
    DELIVERED("delivered"),
    CANCELED("canceled"),
    /**
     * OTHER has no server name; it is the fallback result and is skipped while matching.
     */
    OTHER(null);

    private String serverName;

    private HistoryOrderStatus(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Returns the first status, in declaration order, whose server name ends the input; for
     * example "order_on_the_way" gives ON_THE_WAY. OTHER is tested first in the condition because
     * endsWith(null) would throw.
     */
    public static HistoryOrderStatus getByServerName(String serverName) {
        if (serverName != null) {
            for (HistoryOrderStatus status : HistoryOrderStatus.values()) {
                if (status != OTHER && serverName.endsWith(status.serverName)) return status;
            }
        }

        return OTHER;
    }

    /**
     * OTHER matches no case and gets 0. Example: a NEW order created 7 minutes ago is in the range
     * of 5 to 12 whole minutes and gets pizza_state3; at 13 or more it gets pizza_state4.
     */
    public int getImageResource(Date orderCreateDate) {
        int res_id = 0;

        switch (this) {
            case NEW:
                long minutes = getMinutesFromCreateTime(orderCreateDate);
                if (minutes < 5L) {
                    res_id = R.drawable.pizza_state2;
                } else if (minutes < 13L) {
                    res_id = R.drawable.pizza_state3;
                } else {
                    res_id = R.drawable.pizza_state4;
                }
                break;
            case PENDING:
                res_id = R.drawable.pizza_state1;
                break;
            case ON_THE_WAY:
                res_id = R.drawable.pizza_state6;
                break;
            case COMPLETE:
            case DELIVERED:
                res_id = R.drawable.pizza_completed_state;
                break;
            case CANCELED:
                res_id = R.drawable.pizza_cancelled_state;
                break;
        }

        return res_id;
    }

    /**
     * Returns a pair of dictionary strings: the plain label for the status and its "top" label.
     * OTHER matches no case and yields null. NEW uses the same 5 and 13 minute bounds as
     * getImageResource, so the picture and the text describe the same stage.
     */
    public Pair<String, String> getTextRes(Date orderCreateDate) {
        Pair<String, String> result = null;
        CacheResSingleton cacheResSingleton = CacheResSingleton.getInstance();

        switch (this) {
            case NEW:
                long minutes = getMinutesFromCreateTime(orderCreateDate);
                if (minutes < 5L) {
                    result = new Pair<>(
                            cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_preparing")),
                            cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_top_preparing"))
                    );
                } else if (minutes < 13L) {
                    result = new Pair<>(
                            cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_in_oven")),
                            cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_top_in_oven"))
                    );
                } else {
                    result = new Pair<>(
                            cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_cutting")),
                            cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_top_cutting"))
                    );
                }
                break;
            case PENDING:
                result = new Pair<>(
                        cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_pending")),
                        cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_top_pending"))
                );
                break;
            case ON_THE_WAY:
                result = new Pair<>(
                        cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_on_the_way")),
                        cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_top_on_the_way"))
                );
                break;
            case COMPLETE:
                result = new Pair<>(
                        cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_completed")),
                        cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_top_completed"))
                );
                break;
            case DELIVERED:
                result = new Pair<>(
                        cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_delivered")),
                        cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_top_delivered"))
                );
                break;
            case CANCELED:
                result = new Pair<>(
                        cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_canceled")),
                        cacheResSingleton.getDictionaryString(CacheResSingleton.buildLabelName("history_order_status_top_canceled"))
                );
                break;
        }
        return result;
    }

    /**
     * Subtracts the device's raw offset minus three hours from the elapsed time. At UTC+3 nothing
     * is subtracted; at UTC+5 the shift is 7,200,000 ms, which removes 120 minutes. getRawOffset
     * ignores daylight saving. Division truncates toward zero, and a creation time later than now
     * gives a negative count, which callers treat as under 5.
     */
    private long getMinutesFromCreateTime(Date orderCreateDate) {
        //время по серверу, поэтому нужно привести к одному часовому поясу
        Calendar mCalendar = new GregorianCalendar();
        TimeZone mTimeZone = mCalendar.getTimeZone();
        int mGMTOffset = mTimeZone.getRawOffset() - 3 * 3600 * 1000;

        return ((System.currentTimeMillis() - orderCreateDate.getTime() - mGMTOffset) / 1000 / 60);
    }

}
