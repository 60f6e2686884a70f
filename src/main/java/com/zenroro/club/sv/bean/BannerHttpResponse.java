/*
 * Extends HttpBaseResponse with one BannerData payload that groups two Banner lists, home and
 * live, and an int finish value.
 */
package com.zenroro.club.sv.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class BannerHttpResponse extends HttpBaseResponse {

	private BannerData data;

	/**
	 * Non-static inner class, so building one with new needs an enclosing BannerHttpResponse
	 * instance.
	 */
	public class BannerData {
		private int finish;
		private List<Banner> home;
		private List<Banner> live;

		public int getFinish() {
			return finish;
		}

		public List<Banner> getHome() {
			return home;
		}

		public List<Banner> getLive() {
			return live;
		}

		public void setFinish(int finish) {
			this.finish = finish;
		}

		public void setHome(List<Banner> home) {
			this.home = home;
		}

		public void setLive(List<Banner> live) {
			this.live = live;
		}

	}

	public BannerData getData() {
		return data;
	}

	public void setData(BannerData data) {
		this.data = data;
	}

}
