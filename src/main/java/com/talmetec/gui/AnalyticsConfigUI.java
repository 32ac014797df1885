/*
 * Shows a Swing form that writes an ETL job's settings to a properties file and can schedule that
 * job. initComponents builds a grid of label and field pairs: fileName, cronExpression, then one
 * pair for each KEYS entry, all held in fields. populateData fills the form from existing
 * properties. Save writes every KEYS field to c:/etllog/<name>.properties, schedules the job when
 * a cron expression is given, replaces any open AnalyticsDashBoard with a new one and closes the
 * form.
 */
package com.talmetec.gui;

import com.talmetec.scheduler.SchedulerUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class AnalyticsConfigUI extends JFrame {

	Logger logger = Logger.getLogger(AnalyticsConfigUI.class);

	// every key of an ETL job file
	private static final String[] KEYS = { "accountname", "webproperty", "profile", "segment", "segmentName",
			"startdate", "enddate", "metrices", "custommetrices", "dimention", "customdimensions", "metricesformats",
			"dimensionsformats", "databaseType", "dbserver", "port", "database", "schema", "username", "password",
			"tablename", "isRecordTimeEnabled", "emailLogConfigurations", "smtpServerIp", "smtpServerPort",
			"smtpUsername", "smtpPassword", "fromEmail", "toEmails", "smtpSubject" };

	private JTextField fileNameField;
	private JTextField cronExpressionField;
	/**
	 * The LinkedHashMap keeps KEYS order for the saved file and for filling. fileName and
	 * cronExpression are not in it, so they are never written to the file.
	 */
	private Map<String, JTextField> fields = new LinkedHashMap<String, JTextField>();

	public AnalyticsConfigUI() {
		initComponents();
	}

	private void initComponents() {
		// Zero rows with 4 columns puts two label and field pairs on each row, so the 32 pairs
		// fill 16 rows.
		JPanel jPanel1 = new JPanel(new GridLayout(0, 4, 6, 6));
		fileNameField = addField(jPanel1, "fileName");
		cronExpressionField = addField(jPanel1, "cronExpression");
		for (String key : KEYS) {
			fields.put(key, addField(jPanel1, key));
		}

		JButton jButton1 = new JButton("Save");
		jButton1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		// Closing the window disposes only this form, not the application.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().add(new JScrollPane(jPanel1), BorderLayout.CENTER);
		getContentPane().add(jButton1, BorderLayout.SOUTH);
		pack();
	}

	private JTextField addField(JPanel panel, String name) {
		JTextField field = new JTextField(15);
		field.setName(name);
		panel.add(new JLabel(name));
		panel.add(field);
		return field;
	}

	public void populateData(String fileName, Properties properties) {
		// cronExpression is left untouched, and a key missing from properties shows as an empty
		// field.
		fileNameField.setText(fileName);
		for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
			entry.getValue().setText(properties.getProperty(entry.getKey(), ""));
		}
	}

	private void jButton1ActionPerformed(ActionEvent evt) {
		String fileName = fileNameField.getText().trim();
		// "job1" becomes "job1.properties", and "job1.properties" stays as it is; an empty name
		// becomes ".properties".
		if (!fileName.endsWith(".properties")) {
			fileName = fileName + ".properties";
		}
		Properties properties = new Properties();
		for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
			// All 30 keys are written, including blank fields as empty values.
			properties.setProperty(entry.getKey(), entry.getValue().getText().trim());
		}
		try {
			// The result of mkdirs is not checked; if the folder cannot be made, the
			// FileOutputStream throws and the catch handles it.
			new File("c:/etllog/").mkdirs();
			logger.debug("Saving Property File to Path::c:/etllog/" + fileName);
			try (FileOutputStream fout = new FileOutputStream("c:/etllog/" + fileName)) {
				properties.store(fout, "ETL Program Configurations");
			}

			String cronExpression = cronExpressionField.getText().trim();
			if (!cronExpression.equals("")) {
				// Scheduling runs only after the file is written. The file name is the first and
				// last argument, with group "ETL" and the trigger name set to the file name plus
				// "Trigger".
				SchedulerUtils.scheduleJob(fileName, "ETL", fileName + "Trigger", cronExpression, fileName);
			}

			// one dashboard, listing the saved job
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof AnalyticsDashBoard) {
					frame.dispose();
				}
			}
			AnalyticsDashBoard dashBoard = new AnalyticsDashBoard();
			dashBoard.setLocationRelativeTo(null);
			dashBoard.setVisible(true);
			dispose();
		} catch (Exception e) {
			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			logger.debug("Exception into AnalyticsConfigUI::" + stack.toString());
			// The form stays open so the user can retry, although the file may already be saved if
			// scheduling failed.
			JOptionPane.showMessageDialog(this, e.getMessage() + "!");
		}
	}
}
