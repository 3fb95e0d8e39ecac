package com.talvanor.model;

import com.talvanor.AppTesting;

import org.json.JSONArray;
import org.junit.Test;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ModelsTest extends AppTesting {

    private static String activated(String mobile) {
        User.registerUser(mobile, "Sara");
        return User.activateUser(mobile, ShopServer.sentCode(mobile)).getMobile();
    }

    @Test
    public void anOrderIsGivenToItsCustomerOnly() throws Exception {
        String owner = activated(newMobile());
        String other = activated(newMobile());
        Order.storeOrders(owner, "2026-12-20 10:00:00", 1, 21.5, 39.2, new JSONArray("[{\"product_id\":4,\"quantity\":3}]"));
        Order order = Order.getOrders(owner).get(0);
        assertEquals(3, order.getListProducts().get(0).getQuantity());
        assertEquals(3.5, order.getListProducts().get(0).getBuy_price(), 1e-9);
        assertEquals(order.getId(), Order.getOrderByID(owner, order.getId()).getId());
        assertNull(Order.getOrderByID(other, order.getId()));
        assertTrue(Order.getOrders(other).isEmpty());
    }

    @Test
    public void refusalsGiveTheServersAnswerOrNothing() {
        assertTrue(User.registerUser("0512", "Sara").contains("errors"));
        assertNull(User.activateUser("0599999999", "1234"));
        assertTrue(Order.storeOrders("0599999999", "2026-12-20 10:00:00", 1, 0, 0, new JSONArray()).contains("errors"));
    }
}
