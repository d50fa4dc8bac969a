/*
 * Serializable holder for one favourite dealer, with the dealer's address, coordinates as Strings,
 * telephone and name. A nested DealerFavoriteEntity carries the favourite record's own ids and int
 * timestamps.
 */
package cn.com.dalretix.forland.Model;

import java.io.Serializable;

public class FavoriteDealerBean implements Serializable {
	public String dealer_addr;
	public String dealer_latitude;
	public String dealer_longitude;
	public DealerFavoriteEntity dealer_favorite;
	public String dealer_telephone;
	public String dealer_name;

	public FavoriteDealerBean() {
	}

	public FavoriteDealerBean(String dealer_addr, String dealer_latitude, String dealer_longitude, DealerFavoriteEntity dealer_favorite, String dealer_telephone, String dealer_name) {
		this.dealer_addr = dealer_addr;
		this.dealer_latitude = dealer_latitude;
		this.dealer_longitude = dealer_longitude;
		this.dealer_favorite = dealer_favorite;
		this.dealer_telephone = dealer_telephone;
		this.dealer_name = dealer_name;
	}

	/**
	 * Holds the dealer_id and user_id pair with its own id; static and Serializable, so it
	 * serializes with the outer bean.
	 */
	public static class DealerFavoriteEntity implements Serializable{
		public int id;
		public int created;
		public int dealer_id;
		public int user_id;
		public int modified;

		public DealerFavoriteEntity() {
		}

		public DealerFavoriteEntity(int id, int created, int dealer_id, int user_id, int modified) {
			this.id = id;
			this.created = created;
			this.dealer_id = dealer_id;
			this.user_id = user_id;
			this.modified = modified;
		}
	}
}
