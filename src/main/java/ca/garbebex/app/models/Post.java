/*
 * Holds one news post for the app and fills it from one of three sources: a post URL, a list-item
 * JSON object, or detail JSON that setPostDetail or convertOldVersionPostDetail merge into an
 * instance that already exists. The URL constructor takes the id, city, language and source either
 * from a garbebex.ca path and query, or from the last three path segments of any other URL. The
 * JSON methods catch every exception, so a bad field stops parsing partway and keeps the fields
 * set before it. Most getters return stored values, while getRequiredThumbnail and getVideoLink
 * choose among stored URLs and the list getters join collected names with commas.
 */
package ca.garbebex.app.models;

import android.util.Log;

import ca.garbebex.app.classes.MyUtility;
import ca.garbebex.app.myApplication.AppConst;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Post {
	
	/**
	 * Used as the Log tag when the JSON constructor catches a JSONException.
	 */
	private static String TAG = "Post";
	//id of postData
	private String id								  = "";
	//publish date of postData
	private String publishat						  = "";
	//title of postData
	private String title 							  = "";
	//headline postData
	private boolean isHeadline						  = false;
	//style, use for text_only or normal mode
	private String style 							  = "";
	//header image of postData
	private String thumbnail						  = "";
	//content size of full postData
	private String size 							   = "";
	//site URL of postData
	private String publishURL						   = "";
	//endpoint of postData
	private String endpoint							   = "";
	//publishURL with full desktop site URL
	private String publishFullURL 					   = "";
	//post_name of postData
	private String post_name 						   = "";
	//URL of postData
	private String url					 			   = "";
	//summary of postData
	private String summary				 			   = "";
	//thumbnail for app use with x2 size
	private String app_thumbnailx2		 			   = "";
	//thumbnail for app use with x1 size
	private String app_thumbnail			 		   = "";
	private boolean sponsored						   = false;
	/**
	 * Only setPostDetail sets this, from post_type.
	 */
	private String postType							   = "";

	/**
	 * Set from the appedition query value on garbebex.ca URLs, or from the first underscore piece
	 * of the third-last segment of other URLs.
	 */
	private String city								   = "";
	private String lang								   = "";
	/**
	 * Has no initializer, so it stays null until the URL constructor or setCategory_id runs. The
	 * JSON constructor never sets it.
	 */
	private String category_id;
	private String category_name					   = "";
	private String category_color    				   = "";
	private String source                              = "";
	private String facebook_url                        = "";
	//news img
    private String video_img                           = "";
	//news video link
    private String video_src                           = "";
    /**
     * Fallback video link, taken from the first <source> element. getVideoLink uses it only when
     * video_src is empty.
     */
    private String video_src_2                         = "";
	/**
	 * These four lists are cleared and refilled by setPostDetail and read only through the
	 * comma-joining getters.
	 */
	private ArrayList<String> postTerms				   = new ArrayList<>();
	private ArrayList<String> postTags				   = new ArrayList<>();
	private ArrayList<String> postCategories		   = new ArrayList<>();
	private ArrayList<String> dmp_categories		   = new ArrayList<>();

	public Post(){}

	/**
	 * Parses with java.net.URL only to read the host, path and query. Both branches then share the
	 * category_id check.
	 */
	public Post(String url){
		try {
			URL mURL = new URL(url);
			String domain = mURL.getHost();
			// A contains check, so subdomains match, and so does any host with this text inside
			// it.
			if (domain != null && domain.contains("garbebex.ca")) {
				String path = mURL.getPath();
				if (path.startsWith("/")) {
					path = path.substring(1);
				}
				// On garbebex.ca the id is the first path segment. For example, "/12345/slug" gives
				// "12345", and an empty path gives "".
				this.id = path.split("/")[0];
				this.publishURL = url;
				if (mURL.getQuery() != null) {
					String query = mURL.getQuery();
					String[] params = query.split("&");
					for (String param : params) {
						// A pair without "=" gives fewer than two parts and is skipped. "a=b=c"
						// gives name "a" and value "b". Values are not URL-decoded.
						String[] paramPair = param.split("=");
						String name = "";
						String value = "";
						if (paramPair.length >= 2) {
							name = paramPair[0];
							value = paramPair[1];
						}
						// Matching uses contains, and hk is tested before cn, so "zh-hk-cn" gives
						// "hk". When a parameter repeats, the later one wins.
						if ((paramPair.length >= 2) && name.equalsIgnoreCase("variant") && value.contains("hk")) {
							this.lang = "hk";
						} else if ((paramPair.length >= 2) && name.equalsIgnoreCase("variant") && value.contains("cn")) {
							this.lang = "cn";
						} else if ((paramPair.length >= 2) && name.equalsIgnoreCase("appedition") && value.contains("toronto")) {
							this.city = "toronto";
						} else if ((paramPair.length >= 2) && name.equalsIgnoreCase("appedition") && value.contains("vancouver")) {
							this.city = "vancouver";
						} else if ((paramPair.length >= 2) && name.equalsIgnoreCase("appedition") && value.contains("calgary")) {
							this.city = "calgary";
						}
					}
				}
			}else{
				String[] pathSegments = url.split("/");
				if (pathSegments.length > 0) {
					this.id = pathSegments[pathSegments.length-1];
				}
				if (pathSegments.length-2 >= 0) {
					this.category_id = pathSegments[pathSegments.length-2];
				}
				if (pathSegments.length-3 >= 0) {
					String[] temp = pathSegments[pathSegments.length-3].split("_");
					// Needs at least three underscore pieces, and any pieces after the third are
					// ignored.
					if (temp.length >= 3) {
						this.city = temp[0];
						this.lang = temp[1];
						this.source = temp[2];
					}
				}
			}

			// Runs after both branches. In the garbebex.ca branch category_id is never assigned,
			// so this check sees its starting value.
			if(!MyUtility.isNumber(category_id))
				category_id = "0";

		} catch (MalformedURLException | NumberFormatException e) {
			// Fields assigned before the failure keep their values.
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing is read unless "id" exists and is numeric, so any other object leaves every field at
	 * its default.
	 */
	public Post(JSONObject Jobj) { 
		try {

			if (Jobj.has("id") && MyUtility.isNumber(Jobj.getString("id"))) {
				this.id = Jobj.getString("id");

				if (Jobj.has("title") && MyUtility.validateStringValue(Jobj.getString("title"))) {
					this.title = Jobj.getString("title");
				}
				if (Jobj.has("summary") && MyUtility.validateStringValue(Jobj.getString("summary"))) {
					this.summary = Jobj.getString("summary");
				}
				if (Jobj.has("publishURL")) {
					this.publishURL = Jobj.getString("publishURL");
				}
				if (Jobj.has("url")) {
					this.url = Jobj.getString("url");
				}
				if (Jobj.has("endpoint")) {
					this.endpoint = Jobj.getString("endpoint");
				}
				if (Jobj.has("size")) {
					this.size = Jobj.getString("size");
				}
				if (Jobj.has("thumbnail") && MyUtility.validateStringValue(Jobj.getString("thumbnail"))) {
					this.thumbnail = MyUtility.EncodeImageURL(Jobj.getString("thumbnail"));
					// Each image URL is encoded first and then passed to getMediaProcUrl.
					// app_thumbnail gets "300", while thumbnail and app_thumbnailx2 get "600".
					this.thumbnail = AppConst.getMediaProcUrl(this.thumbnail, "600");
				}
				if (Jobj.has("app_thumbnail") && MyUtility.validateStringValue(Jobj.getString("app_thumbnail"))) {
					this.app_thumbnail = MyUtility.EncodeImageURL(Jobj.getString("app_thumbnail"));
					this.app_thumbnail = AppConst.getMediaProcUrl(this.app_thumbnail, "300");
				}
				if (Jobj.has("app_thumbnailx2") && MyUtility.validateStringValue(Jobj.getString("app_thumbnailx2"))) {
					this.app_thumbnailx2 = MyUtility.EncodeImageURL(Jobj.getString("app_thumbnailx2"));
					this.app_thumbnailx2 = AppConst.getMediaProcUrl(this.app_thumbnailx2, "600");
				}
				if (Jobj.has("style")) {
					this.style = Jobj.getString("style");
				}
				if (Jobj.has("headline") && MyUtility.validateStringValue(Jobj.getString("headline"))) {
					// org.json getBoolean accepts true/false or their strings. Any other value
					// throws, which skips sponsored and ends parsing.
					this.isHeadline = Jobj.getBoolean("headline");
				}
				if (Jobj.has("sponsored") && MyUtility.validateStringValue(Jobj.getString("sponsored"))) {
					this.sponsored = Jobj.getBoolean("sponsored");
				}

			}
		} catch (JSONException e) {
			// getMessage may be null, so an empty string is logged in its place.
			String message = e.getMessage() != null ? e.getMessage() : "";
			Log.e(TAG, message);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only the link, video, title, term, category, tag and DMP fields are reset. thumbnail is not
	 * reset, so a value set by the JSON constructor survives.
	 */
	public void setPostDetail(JSONObject Jobj){
		// The resets come first, so a failure later in parsing leaves these fields empty and not
		// stale.
		try {
			facebook_url = "";
			video_img = "";
			video_src = "";
			video_src_2 = "";
			title = "";
			postTerms.clear();
			postCategories.clear();
			postTags.clear();
			dmp_categories.clear();

			// Sections are checked as strings before getJSONObject, and a missing key skips the
			// whole section.
			if (Jobj.has("posts") && MyUtility.validateStringValue(Jobj.getString("posts"))) {

				JSONObject postJObj = Jobj.getJSONObject("posts");

				if (postJObj.has("facebook_url")) {
					this.facebook_url = postJObj.getString("facebook_url");
				}
				// Unlike the JSON constructor, this path encodes the thumbnail but does not pass
				// it through getMediaProcUrl.
				if (postJObj.has("thumbnail") && MyUtility.validateStringValue(postJObj.getString("thumbnail"))) {
					this.thumbnail = MyUtility.EncodeImageURL(postJObj.getString("thumbnail"));
				}
				// og_image_url is used only when no thumbnail is set yet, whether from this JSON
				// or from earlier.
				if(this.thumbnail.isEmpty()) {
					if (postJObj.has("og_image_url") && MyUtility.validateStringValue(postJObj.getString("og_image_url"))) {
						this.thumbnail = MyUtility.EncodeImageURL(postJObj.getString("og_image_url"));
					}
				}

				if (postJObj.has("post") && MyUtility.validateStringValue(postJObj.getString("post"))) {

					JSONObject postDetailObj = postJObj.getJSONObject("post");

					if (postDetailObj.has("publishURL")) {
						this.publishURL = postDetailObj.getString("publishURL");
					}
					if (postDetailObj.has("post_title")) {
						this.title = postDetailObj.getString("post_title");
					}
					if(postDetailObj.has("post_type")){
						this.postType = postDetailObj.getString("post_type");
					}
					if (postDetailObj.has("ID")) {
						// Overwrites id without the numeric check the constructors make.
						this.id = postDetailObj.getString("ID");
					}

				}//end post>post

				if(postJObj.has("postAssociation") && MyUtility.validateStringValue(postJObj.getString("postAssociation"))) {

					JSONObject associatedObj = postJObj.getJSONObject("postAssociation");

					if (associatedObj.has("postFeatureMedia") && MyUtility.validateStringValue(associatedObj.getString("postFeatureMedia"))) {
						String postFeatureMedia = associatedObj.getString("postFeatureMedia");
						if (!postFeatureMedia.isEmpty()) {
							// jsoup's Elements.attr returns the src of the first matched element
							// that has one, or "" when none match. A missing iframe therefore
							// clears video_src.
							Document doc = Jsoup.parse(postFeatureMedia);
							Elements IFrameElements = doc.getElementsByTag("iframe");
							Elements SourceElements = doc.getElementsByTag("source");

							Elements ImgElements = doc.getElementsByTag("img");

							this.video_src = IFrameElements.attr("src");
							this.video_src_2 = SourceElements.attr("src");
							this.video_img = ImgElements.attr("src");
						}
					}

					if (associatedObj.has("postTerms") && MyUtility.validateStringValue(associatedObj.getString("postTerms"))) {
						JSONArray termArray = associatedObj.getJSONArray("postTerms");
						// Each term with a valid name is added to postTerms, and also to
						// postCategories or postTags when its taxonomy is "category" or
						// "post_tag". Order is kept and duplicates are not removed.
						for (int k = 0; k < termArray.length(); k++) {
							JSONObject termObj = termArray.getJSONObject(k);
							if (termObj.has("name") && MyUtility.validateStringValue(termObj.getString("name"))) {
								this.postTerms.add(termObj.getString("name"));
								if (termObj.has("taxonomy") && termObj.getString("taxonomy").equals("category")) {
									this.postCategories.add(termObj.getString("name"));
								}
								if (termObj.has("taxonomy") && termObj.getString("taxonomy").equals("post_tag")) {
									this.postTags.add(termObj.getString("name"));
								}
							}
						}
					}

					if (associatedObj.has("dmp_category") && MyUtility.validateStringValue(associatedObj.getString("dmp_category"))) {
						JSONArray dmp_keyword = associatedObj.getJSONArray("dmp_category");
						// Each array entry is read as a string, and a non-string entry throws to
						// the outer catch.
						for (int h = 0; h < dmp_keyword.length(); h++) {
							this.dmp_categories.add(dmp_keyword.getString(h));
						}
					}

				}

			}//end POST KEY
		}catch(Exception e){
			// Swallows the error, so a post may end up partly filled.
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the flat older key layout into the current fields. Nothing is reset first, and the
	 * thumbnails are encoded but not resized.
	 */
	public void convertOldVersionPostDetail(JSONObject Jobj){
		try{

			// The whole object is ignored unless ID exists and is numeric.
			if (Jobj.has("ID") && MyUtility.isNumber(Jobj.getString("ID"))) {
				this.id = Jobj.getString("ID");

				if (Jobj.has("postTitle") && MyUtility.validateStringValue(Jobj.getString("postTitle"))) {
					this.title = Jobj.getString("postTitle");
				}
				if (Jobj.has("post_end_point")) {
					this.endpoint = Jobj.getString("post_end_point");
				}
				if (Jobj.has("thumbnail") && MyUtility.validateStringValue(Jobj.getString("thumbnail"))) {
					this.thumbnail = MyUtility.EncodeImageURL(Jobj.getString("thumbnail"));
				}
				if (Jobj.has("app_thumbnail") && MyUtility.validateStringValue(Jobj.getString("app_thumbnail"))) {
					this.app_thumbnail = MyUtility.EncodeImageURL(Jobj.getString("app_thumbnail"));
				}
				if (Jobj.has("app_thumbnailx2") && MyUtility.validateStringValue(Jobj.getString("app_thumbnailx2"))) {
					this.app_thumbnailx2 = MyUtility.EncodeImageURL(Jobj.getString("app_thumbnailx2"));
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	public String getId() {
		return id;
	}

	public static String getTAG() {
		return TAG;
	}

	public boolean isHeadline() {
		return isHeadline;
	}

	/**
	 * May be null when only the JSON constructor or setPostDetail has run.
	 */
	public String getCategory_id() {
		return category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getPublishat() {
		return publishat;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getStyle() {
		return style;
	}

	public String getSize() {
		return size;
	}

	public String getPublishURL() {
		return publishURL;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getPublishFullURL() {
		return publishFullURL;
	}

	public String getPost_name() {
		return post_name;
	}

	public String getUrl() {
		return url;
	}

	public String getSummary() {
		return summary;
	}

	public String getApp_thumbnailx2() {
		return app_thumbnailx2;
	}

	public String getApp_thumbnail() {
		return app_thumbnail;
	}

	public String getCity() {
		return city;
	}

	public String getLang() {
		return lang;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	/**
	 * A text_only style always gives "". Otherwise a non-headline post with a text size up to 22
	 * gets app_thumbnail, and everything else gets the full thumbnail.
	 */
	public String getRequiredThumbnail(int textSize){
		String thumbnailUrl = "";

		if(this.style.equalsIgnoreCase("text_only")){
			thumbnailUrl = "";
		}else {
			// For a non-headline post, textSize 22 gives app_thumbnail and 24 gives thumbnail. An
			// empty app_thumbnail is returned as is, with no fallback.
			if (!this.isHeadline && textSize <= 22) {
                thumbnailUrl = this.app_thumbnail;
            } else {
				thumbnailUrl = this.thumbnail;
			}
		}
		return thumbnailUrl;
	}

	public String getCategory_color() {
		return category_color;
	}
	
	public void setCategory_color(String category_color) {
		this.category_color = category_color;
	}

    public String getFacebook_url() {
		return facebook_url;
	}

	public void setFacebook_url(String facebook_url) {
		this.facebook_url = facebook_url;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

    public void setPublishURL(String publishURL) {
        this.publishURL = publishURL;
    }

    /**
     * The iframe src wins over the source src, and "" comes back when both are empty.
     */
    public String getVideoLink() {
		String link = "";
		if (video_src != null && video_src.length() > 0) {
            link = video_src;
        }else if(video_src_2 != null && video_src_2.length() > 0){
            link = video_src_2;
        }

		return link;
	}

	public String getVideo_img() {
		return video_img;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getSource() {
		return source;
	}

	/**
	 * Joins with jsoup's StringUtil, so ["News","Toronto"] gives "News,Toronto". A name that
	 * contains a comma cannot be told apart from two names.
	 */
	public String getPostTermsInString() {
		String output = "";
		if (postTerms != null && postTerms.size() > 0) {
			output = StringUtil.join(postTerms, ",");
		}
		return output;
	}

	public String getPostCategories() {
		String output = "";
		if (postCategories != null && postCategories.size() > 0) {
			output = StringUtil.join(postCategories, ",");
		}
		return output;
	}

	public String getPostTags() {
		String output = "";
		if (postTags != null && postTags.size() > 0) {
			output = StringUtil.join(postTags, ",");
		}
		return output;
	}

	public String getDMP_categories() {
		String output = "";
		if (dmp_categories != null && dmp_categories.size() > 0) {
			output = StringUtil.join(dmp_categories, ",");
		}
		return output;
	}

	/**
	 * Set only by the JSON constructor.
	 */
	public boolean isSponsored() {
		return sponsored;
	}

	public String getPostType() {
		return postType;
	}
}
