/*
 * Holds the two banana.lcn settings, bound by Spring Boot through Lombok-generated getters and
 * setters; either is null when not configured.
 */
package com.allevo.lcn.config;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "banana.lcn")
public class LCNProperties {

    private final static Logger log= LoggerFactory.getLogger(LCNProperties.class);

    /**
     * 需要进行lcn拦截的类 以lcnSuffix结尾的
     */
    private String lcnSuffix;

    /**
     * 需要进行lcn拦截的方法名中应含有以下关键词 否则不会被拦截
     * 以-分割
     */
    private String lcnKeywordMethods;


}
