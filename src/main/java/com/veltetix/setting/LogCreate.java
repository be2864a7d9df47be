/*
 * Replaces any logback configuration with two appenders on the root logger: one writes to a file
 * named by the day's date, and one writes to logcat. Each encoder is given the context and pattern
 * and started, and only then handed to its appender, which is started in turn. The file lines
 * carry time, thread, level and logger name, while the logcat lines carry only thread and message.
 */
package com.veltetix.setting;

import android.content.Context;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import com.veltetix.model.Costanti;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.LoggerFactory;

/**
 * Configura logback: un file di log giornaliero in Costanti.folderPath più l'output su logcat.
 */
public class LogCreate {

    private Context context;

    public LogCreate(Context context) {
        this.context = context;
    }

    public void CreateLogConfig()
    {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset removes appenders from any earlier configuration, so calling CreateLogConfig again
        // does not duplicate output.
        loggerContext.reset();

        // appender
        PatternLayoutEncoder fileEncoder = new PatternLayoutEncoder();
        fileEncoder.setContext(loggerContext);
        fileEncoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        fileEncoder.start();
        FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();

        fileAppender.setContext(loggerContext);
        // The date is fixed when this line runs, so entries keep going to that day's file after
        // midnight until the method is called again.
        String date=new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The path is joined with no separator, so folderPath must already end with one.
        fileAppender.setFile(Costanti.folderPath+date+".log");
        fileAppender.setEncoder(fileEncoder);
        fileAppender.start();
        // appenders
        PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
        logcatEncoder.setContext(loggerContext);
        logcatEncoder.setPattern("[%thread] %msg%n");
        logcatEncoder.start();
        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(loggerContext);
        logcatAppender.setEncoder(logcatEncoder);
        logcatAppender.start();
        // add the appenders to the root logger
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        root.addAppender(fileAppender);
        root.addAppender(logcatAppender);



    }
}
