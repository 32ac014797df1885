/*
 * Builds a Quartz job for AnalyticsJob and a cron trigger in the same group, then starts the
 * factory's default scheduler and registers the pair with it. The config file name travels in the
 * job data, which AnalyticsJob reads back each time the trigger fires.
 */
package com.talmetec.scheduler;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class SchedulerUtils {
	public static void scheduleJob(String jobName, String jobGroup, String triggerName, String cronExpression,
			String configFileName) throws Exception {

		org.quartz.SchedulerFactory schedulerFactory = null;
		Scheduler scheduler = null;

		try {
			JobKey key1 = new JobKey(jobName, jobGroup);
			// The key configFileName must match the key AnalyticsJob reads from its merged job
			// data.
			JobDetail jobA = JobBuilder.newJob(AnalyticsJob.class).withIdentity(key1).usingJobData("configFileName", configFileName).build();

			Trigger trigger1 = TriggerBuilder.newTrigger().withIdentity(triggerName, jobGroup)
					.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).build();

			schedulerFactory = new StdSchedulerFactory();
			scheduler = schedulerFactory.getScheduler();

			scheduler.start();
			scheduler.scheduleJob(jobA, trigger1);
		} catch (Exception e) {
			// Failures, such as a cron expression that does not parse, are printed and then
			// rethrown unchanged to the caller.
			e.printStackTrace();
			throw e;
		}

	}
}
