/*
 * Plain, non-serializable bean for one video entry: a title, a thumbnail reference and the id that
 * identifies the video.
 */
package com.ralneno.plantilla.model;

/**
 * Vídeo de un canal de YouTube.
 */
public class Video {

	private String title;
	private String thumb;
	private String videoId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

}
