package com.torneno.common.config;

import org.springframework.context.annotation.Configuration;

/** Stand-in for the host suite's shared configuration; none of its beans is called here. */
@Configuration
public class AppianSharedSpringConfig {
}
