package cn.dallevan.port;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the channel's billing service, where the player pays an order the platform created
 * (plain): an order counts as paid only once markPaid was called for it (a test's own call, through
 * the platform server stand-in); every other order answers unpaid.
 */
public class ChannelBilling {
    private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

    public static void markPaid(String orderId) {
        paid.add(orderId);
    }

    /** Whether the player paid this order. */
    public static boolean pay(String orderId) {
        return paid.contains(orderId);
    }
}
