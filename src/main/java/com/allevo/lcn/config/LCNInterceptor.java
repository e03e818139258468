/*
 * Routes calls on proxied beans. Calls on swagger2 classes, and on classes whose names lack the
 * configured suffix, run directly. Calls on suffix-matching classes are handed to the
 * distributed-transaction interceptor only when the method name contains one of the dash-separated
 * keywords.
 */
package com.allevo.lcn.config;

import com.codingapi.txlcn.tc.aspect.interceptor.TxLcnInterceptor;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.transaction.interceptor.TransactionInterceptor;
import org.springframework.util.StringUtils;

/**
 * 分布式事物拦截 本类只加载到被拦截类及all被拦截类方法应带有相应关键词 隐性拦截 对于调用前端来说是无感知的
 */
@Aspect
@Component
@EnableConfigurationProperties(LCNProperties.class)
public class LCNInterceptor implements MethodInterceptor {

    private final static Logger log= LoggerFactory.getLogger(LCNInterceptor.class);

    @Autowired
    private TxLcnInterceptor txLcnInterceptor;

    @Autowired
    private TransactionInterceptor transactionInterceptor;

    @Autowired
    private LCNProperties lcnProperties;

    @Autowired
    private Environment env;

    /**
     * 注入业务拦截逻辑
     * 环绕通知使用
     * 相当于@Around
     */
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // The name comes from the invocation's target object, so the checks below test the proxied
        // bean's class.
        String classAll = invocation.getThis().getClass().getName();
        //如果加载到swagger类 放行
        if (classAll.indexOf("Swagger2")!=-1||classAll.indexOf("swagger2")!=-1) {
            return invocation.proceed();
        }
        // This is a contains check, not ends-with: the suffix may appear anywhere in the fully
        // qualified name, and an empty suffix matches every class.
        if (classAll.indexOf(lcnProperties.getLcnSuffix())!=-1) {
            // With no keywords configured, matched classes run with no distributed transaction at
            // all.
            if (StringUtils.isEmpty(lcnProperties.getLcnKeywordMethods())) {
                return invocation.proceed();
            }
            String[] lcnKeywordMethodsStr = lcnProperties.getLcnKeywordMethods().split("-");
            for(String methodStr:lcnKeywordMethodsStr){
                // Example: keywords "save - update" split into "save " and " update", which are
                // stripped to "save" and "update"; saveOrder contains "save" and is delegated,
                // while findOrder falls through to proceed. Blanks produced by "--" fail the empty
                // check and are skipped.
                methodStr = methodStr.replaceAll("\\s","").replaceAll("\n","");
                if(!"".equals(methodStr)&&invocation.getMethod().getName().indexOf(methodStr)!=-1){
                    // The first matching keyword wins, and the remaining keywords are not checked.
                    return txLcnInterceptor.invoke(invocation);
                }
            }
        }
        return invocation.proceed();
    }

}
