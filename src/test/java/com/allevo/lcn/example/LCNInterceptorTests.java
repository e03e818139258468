/*
 * Checks which OrderServiceImpl calls the test expects to run in an LCN transaction: saveOrder on
 * the plain bean does, while listOrders, the subclass bean and an empty keyword property do not.
 * Each assertion reads the shared static lastTxType, which the call just before it has set.
 */
package com.allevo.lcn.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;

/**
 * 经示例服务与真实TM测试分布式事物拦截 需先启动TM (tm/run)
 */
@SpringBootTest
@Import(LCNInterceptorTests.Swagger2ServiceImpl.class)
class LCNInterceptorTests {

    /**
     * Inherits saveOrder unchanged, so the same method is tested through another bean.
     */
    static class Swagger2ServiceImpl extends OrderServiceImpl {
    }

    @Autowired
    private OrderServiceImpl orderServiceImpl;

    @Autowired
    private Swagger2ServiceImpl swagger2Service;

    @Test
    void keywordMethodRunsInLcnTransaction() {
        assertEquals(1, orderServiceImpl.saveOrder("apple"));
        assertEquals("lcn", OrderServiceImpl.lastTxType);
        // saveOrder inserts the empty item before throwing, so the later check that listOrders
        // lacks it expects that insert to be rolled back.
        assertThrows(IllegalArgumentException.class, () -> orderServiceImpl.saveOrder(""));
        assertEquals("lcn", OrderServiceImpl.lastTxType);
        assertTrue(orderServiceImpl.listOrders().contains("apple"));
        assertFalse(orderServiceImpl.listOrders().contains(""));
    }

    @Test
    void otherCallsPassThrough() {
        orderServiceImpl.listOrders();
        // listOrders overwrote any value left by earlier calls, so null means this call ran
        // outside a distributed transaction.
        assertNull(OrderServiceImpl.lastTxType);
        swagger2Service.saveOrder("pear");
        assertNull(OrderServiceImpl.lastTxType);
    }

    /**
     * Setting the keyword list to empty gives this nested class its own context, where saveOrder
     * is expected to pass through.
     */
    @Nested
    @SpringBootTest(properties = "banana.lcn.lcn-keyword-methods=")
    class NoKeywords {

        @Autowired
        private OrderServiceImpl orderServiceImpl;

        @Test
        void keywordMethodPassesThrough() {
            orderServiceImpl.saveOrder("plum");
            assertNull(OrderServiceImpl.lastTxType);
        }
    }

}
