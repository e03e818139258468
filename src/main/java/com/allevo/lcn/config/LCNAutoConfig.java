/*
 * Sets up proxying for beans whose names end with the configured suffix. It builds three pieces: a
 * local transaction interceptor that wraps every method with REQUIRED propagation, a
 * distributed-transaction interceptor that exists only when a DTXLogicWeaver bean is present, and
 * a business interceptor that decides per call whether to route to the distributed one. The auto
 * proxy creator reads lcnProperties when it builds its bean-name pattern.
 */
package com.allevo.lcn.config;

import com.codingapi.txlcn.tc.aspect.interceptor.TxLcnInterceptor;
import com.codingapi.txlcn.tc.aspect.weave.DTXLogicWeaver;

import java.util.Properties;

import org.aopalliance.aop.Advice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.autoproxy.BeanNameAutoProxyCreator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * 分布式事务自动配置
 */
@Configuration
@ComponentScan("com.codingapi.txlcn")
@EnableConfigurationProperties(LCNProperties.class) //开启yml配置
@EnableTransactionManagement //开启事物
public class LCNAutoConfig {


    private final static Logger log= LoggerFactory.getLogger(LCNAutoConfig.class);

    /**
     * Read only in beanNameAutoProxyCreator, to build the bean-name pattern from lcnSuffix.
     */
    @Autowired
    private LCNProperties lcnProperties;

    public LCNAutoConfig () {
        log.info(LCNAutoConfig.class.toString()+"load");
    }

    /**
     * 单机事物配置
     */
    @Bean
    @ConditionalOnMissingBean(TransactionInterceptor.class)
    public TransactionInterceptor transactionInterceptor(PlatformTransactionManager transactionManager) {
        // The "*" key matches every method name, and "-Throwable" marks any thrown Throwable,
        // checked or unchecked, as a rollback trigger.
        Properties properties = new Properties();
        // PROPAGATION_REQUIRED：当前没有事务的话：创建；当前有事务的话：合并为一个事务
        properties.setProperty("*","PROPAGATION_REQUIRED,-Throwable");

        TransactionInterceptor transactionInterceptor = new TransactionInterceptor();
        // 事务处理类
        transactionInterceptor.setTransactionManager(transactionManager);
        // Properties类型，包括事务属性的所有方法及其定义
        transactionInterceptor.setTransactionAttributes(properties);
        return transactionInterceptor;
    }

    /**
     * 分布式事物配置 本条只有分布式事物加载时才去加载
     */
    @ConditionalOnBean(DTXLogicWeaver.class)
    @Bean
    public TxLcnInterceptor txLcnInterceptor(DTXLogicWeaver dtxLogicWeaver) {
        // The attributes below tag each intercepted call as an lcn-type distributed transaction
        // with REQUIRED propagation.
        TxLcnInterceptor txLcnInterceptor = new TxLcnInterceptor(dtxLogicWeaver);
        Properties properties = new Properties();
        properties.setProperty("DTX_TYPE","lcn");
        properties.setProperty("DTX_PROPAGATION","REQUIRED");
        txLcnInterceptor.setTransactionAttributes(properties);
        return txLcnInterceptor;
    }

    /**
     * 添加业务拦截类
     */
    @Bean
    public Advice myMethodInterceptor() {
        // Registered under the bean name myMethodInterceptor, which is the name the proxy creator
        // below refers to.
        return new com.allevo.lcn.config.LCNInterceptor();
    }

    @Bean
    public BeanNameAutoProxyCreator beanNameAutoProxyCreator() {
        BeanNameAutoProxyCreator beanNameAutoProxyCreator = new BeanNameAutoProxyCreator();
        // This list is replaced by the later setInterceptorNames call, so the proxies carry only
        // myMethodInterceptor, which itself hands matching calls to txLcnInterceptor.
        beanNameAutoProxyCreator.setInterceptorNames(new String[]{"txLcnInterceptor", "transactionInterceptor"});
        // The pattern "*"+suffix matches bean names ending with the suffix; if the suffix is
        // unset, string concatenation yields the pattern "*null".
        beanNameAutoProxyCreator.setBeanNames(new String[]{"*"+lcnProperties.getLcnSuffix()}); //拦截类名以lcnSuffix结尾的所有方法
        //移除下方代码，恢复原生体系
        beanNameAutoProxyCreator.setInterceptorNames(new String[]{"myMethodInterceptor"});
        return beanNameAutoProxyCreator;
    }

}
