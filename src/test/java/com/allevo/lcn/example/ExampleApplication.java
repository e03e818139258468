/*
 * Starts the example service, then calls saveOrder with a normal, an empty and another item and
 * finally listOrders, printing each call's transaction type and its result or error before
 * exiting.
 */
package com.allevo.lcn.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 示例服务 需先启动TM (tm/run)
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        OrderServiceImpl orderService = context.getBean(OrderServiceImpl.class);
        for (String item : new String[]{"apple", "", "pear"}) {
            try {
                Object result = orderService.saveOrder(item);
                System.out.println("saveOrder(\"" + item + "\") 事物: " + OrderServiceImpl.lastTxType + " 返回: " + result);
            } catch (IllegalArgumentException e) {
                // lastTxType is set before the insert and the throw, so it still shows the failed
                // call's transaction type.
                System.out.println("saveOrder(\"" + item + "\") 事物: " + OrderServiceImpl.lastTxType + " 异常: " + e.getMessage());
            }
        }
        Object orders = orderService.listOrders();
        System.out.println("listOrders() 事物: " + OrderServiceImpl.lastTxType + " 返回: " + orders);
        // SpringApplication.exit closes the context and returns its exit code, which becomes the
        // process status.
        System.exit(SpringApplication.exit(context));
    }

}
