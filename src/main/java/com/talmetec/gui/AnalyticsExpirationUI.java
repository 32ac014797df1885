/*
 * A fixed-size 450 by 150 window showing one centered, bold, dark blue line that says the license
 * has expired; closing it exits the whole program.
 */
package com.talmetec.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class AnalyticsExpirationUI extends JFrame {

	public AnalyticsExpirationUI() {
		JLabel jLabel1 = new JLabel("Your Google Analytics ETL license has expired.", SwingConstants.CENTER);
		jLabel1.setFont(new Font("Tahoma", Font.BOLD, 14));
		jLabel1.setForeground(new Color(0, 51, 153));
		getContentPane().add(jLabel1);
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setSize(450, 150);
	}
}
