/*
 * Holds the keys shared by the screens and the fixed tables of states and prayer zones. The four
 * location arrays are parallel: index i in each names the same state, and zone_codes[i][j] and
 * zone_names_visible[i][j] name the same zone. So one pair of state and zone indexes yields both
 * the text shown and the table name.
 */
package com.calvaro.android.MalaysiaPrayer.Util;

/**
 * Preference keys, fragment argument keys and the location lists. The prayer-time table of a zone
 * is named state_name_db + "_" + zone_codes, as in JOHOR_JHR01.
 */
public class AppConstants {

	/**
	 * These keys also name the intent extras that carry the current state and zone to the location
	 * picker.
	 */
	public static final String KEY_PREF_STATE_INDEX = "key_pref_state_index";
	public static final String KEY_PREF_ZONE_INDEX = "key_pref_zone_index";
	/**
	 * The defaults, 0 and 0, pick Johor and its zone JHR01, Pulau Aur, Pulau Pemanggil.
	 */
	public static final int VALUE_DEFAULT_STATE_INDEX = 0;
	public static final int VALUE_DEFAULT_ZONE_INDEX = 0;

	public static final String KEY_ARGUMENTS_UNOIQUE_CODE = "key_arguments_unique_code";
	public static final String KEY_ARGUMENTS_ARRAY = "key_arguments_array";
	public static final String KEY_ARGUMENTS_INDEX = "key_arguments_index";

	// Extra keys of the location picker's result
	public static final String VALUE_UNOIQUE_CODE_STATE = "value_unique_code_state";
	public static final String VALUE_UNOIQUE_CODE_ZONE = "value_unique_code_zone";

	public static final int VALUE_LOCATION_SELECTION_REQ_CODE = 1001;

	/**
	 * Fourteen states in alphabetical order. This order is the state index stored in preferences
	 * and passed between the screens, so reordering it would point saved choices at another state.
	 */
	public static final String[] state_name_visible = {
		"Johor", "Kedah", "Kelantan", "Melaka", "Negeri Sembilan", "Pahang", "Perak", "Perlis",
		"Pulau Pinang", "Sabah", "Sarawak", "Selangor", "Terengganu", "Wilayah Persekutuan" };

	/**
	 * Same order as state_name_visible, written in capitals with underscores for spaces; it forms
	 * the first half of a table name, e.g. index 10 gives SARAWAK.
	 */
	public static final String[] state_name_db = {
		"JOHOR", "KEDAH", "KELANTAN", "MELAKA", "NEGERI_SEMBILAN", "PAHANG", "PERAK", "PERLIS",
		"PULAU_PINANG", "SABAH", "SARAWAK", "SELANGOR", "TERENGGANU", "WILAYAH_PERSEKUTUAN" };

	/**
	 * One row per state, from 1 zone (Melaka, Perlis, Pulau Pinang) up to 9 (Sabah, Sarawak). The
	 * zone index is the position in the row, so [10][7] is SWK08 and the table is SARAWAK_SWK08.
	 */
	public static final String[][] zone_codes = {
		{ "JHR01", "JHR02", "JHR03", "JHR04" },
		{ "KDH01", "KDH02", "KDH03", "KDH04", "KDH05", "KDH06", "KDH07" },
		{ "KTN01", "KTN03" },
		{ "MLK01" },
		{ "NGS01", "NGS02" },
		{ "PHG01", "PHG02", "PHG03", "PHG04", "PHG05", "PHG06" },
		{ "PRK01", "PRK02", "PRK03", "PRK04", "PRK05", "PRK06", "PRK07" },
		{ "PLS01" },
		{ "PNG01" },
		{ "SBH01", "SBH02", "SBH03", "SBH04", "SBH05", "SBH06", "SBH07", "SBH08", "SBH09" },
		{ "SWK01", "SWK02", "SWK03", "SWK04", "SWK05", "SWK06", "SWK07", "SWK08", "SWK09" },
		{ "SGR01", "SGR02", "SGR03" },
		{ "TRG01", "TRG02", "TRG03", "TRG04" },
		{ "WLY01", "WLY02" } };

	/**
	 * Row by row the same lengths as zone_codes, giving each zone's places for display, e.g.
	 * [10][7] is Kuching, Bau, Lundu, Sematan.
	 */
	public static final String[][] zone_names_visible = {
		{ "Pulau Aur, Pulau Pemanggil", "Johor Bahru, Kota Tinggi, Mersing", "Kluang, Pontian",
			"Batu Pahat, Muar, Segamat, Gemas" },
		{ "Kota Setar, Kubang Pasu, Pokok Sena", "Kuala Muda, Yan, Pendang", "Padang Terap, Sik",
			"Baling", "Bandar Baharu, Kulim", "Langkawi", "Gunung Jerai" },
		{ "Kota Bharu, Bachok, Machang, Pasir Mas, Pasir Puteh, Tanah Merah, Tumpat, Kuala Krai",
			"Gua Musang, Jeli" },
		{ "Seluruh Negeri Melaka" },
		{ "Tampin, Jempol", "Seremban, Jelebu, Kuala Pilah, Port Dickson, Rembau" },
		{ "Pulau Tioman", "Kuantan, Pekan, Rompin, Muadzam Shah",
			"Jerantut, Temerloh, Maran, Bera, Chenor, Jengka", "Bentong, Lipis, Raub",
			"Genting Sempah, Janda Baik, Bukit Tinggi",
			"Cameron Highlands, Genting Highlands, Bukit Fraser" },
		{ "Tapah, Slim River, Tanjung Malim", "Ipoh, Kuala Kangsar, Sungai Siput, Batu Gajah, Kampar",
			"Lenggong, Pengkalan Hulu, Grik", "Temengor, Belum",
			"Teluk Intan, Kampung Gajah, Bagan Datuk, Seri Iskandar, Lumut, Sitiawan, Pulau Pangkor",
			"Taiping, Selama, Bagan Serai, Parit Buntar", "Bukit Larut" },
		{ "Kangar, Padang Besar, Arau" },
		{ "Seluruh Negeri Pulau Pinang" },
		{ "Sandakan, Bukit Garam, Semawang, Temanggong, Tambisan",
			"Beluran, Telupid, Pinangah, Terusan, Kuamut",
			"Lahad Datu, Silabukan, Kunak, Sahabat, Semporna, Tungku",
			"Tawau, Balong, Merotai, Kalabakan", "Kudat, Kota Marudu, Pitas, Pulau Banggi",
			"Gunung Kinabalu", "Kota Kinabalu, Ranau, Kota Belud, Tuaran, Penampang, Papar, Putatan",
			"Keningau, Pensiangan, Tambunan, Nabawan",
			"Beaufort, Kuala Penyu, Sipitang, Tenom, Long Pasia, Membakut, Weston" },
		{ "Limbang, Lawas, Sundar, Trusan", "Miri, Niah, Bekenu, Sibuti, Marudi",
			"Bintulu, Pandan, Belaga, Suai, Tatau, Sebauh",
			"Sibu, Mukah, Dalat, Song, Igan, Oya, Balingian, Kanowit, Kapit",
			"Sarikei, Matu, Julau, Rajang, Daro, Bintangor, Belawai",
			"Sri Aman, Lubok Antu, Roban, Debak, Kabong, Lingga, Engkelili, Betong, Saratok",
			"Serian, Simunjan, Samarahan, Sebuyau, Meludam", "Kuching, Bau, Lundu, Sematan",
			"Zon Khas (Kampung Patarikan)" },
		{ "Gombak, Petaling, Sepang, Hulu Langat, Hulu Selangor, Shah Alam",
			"Kuala Selangor, Sabak Bernam", "Klang, Kuala Langat" },
		{ "Kuala Terengganu, Marang", "Besut, Setiu", "Hulu Terengganu", "Dungun, Kemaman" },
		{ "Kuala Lumpur, Putrajaya", "Labuan" } };
}
