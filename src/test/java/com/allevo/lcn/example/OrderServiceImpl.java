/*
 * Example service whose methods write to or read the orders table through JdbcTemplate, each first
 * storing in lastTxType the TX-LCN transaction type current on the calling thread.
 */
package com.allevo.lcn.example;

import com.codingapi.txlcn.tc.core.DTXLocalContext;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 示例业务类 名称以ServiceImpl结尾 saveOrder含关键词save 走分布式事物 listOrders不含关键词 直接放行
 */
@Service
public class OrderServiceImpl {

    /**
     * 最近一次调用所在的TX-LCN事物类型 不在分布式事物中为null
     */
    public static volatile String lastTxType;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public int saveOrder(String item) {
        lastTxType = txType();
        // The row is inserted before the empty check, so an empty item leaves a row unless the
        // surrounding transaction rolls back.
        int rows = jdbcTemplate.update("insert into orders(item) values (?)", item);
        if (item.isEmpty()) {
            throw new IllegalArgumentException("订单项为空");
        }
        return rows;
    }

    public List<String> listOrders() {
        lastTxType = txType();
        return jdbcTemplate.queryForList("select item from orders", String.class);
    }

    private static String txType() {
        DTXLocalContext cur = DTXLocalContext.cur();
        // A null current context, as outside a distributed transaction, maps to null.
        return cur == null ? null : cur.getTransactionType();
    }

}
