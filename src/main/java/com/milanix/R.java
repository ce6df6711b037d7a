package com.milanix;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_launcher_notification=0x7f0700a0;
    public static int node_modules_reactnavigation_elements_src_assets_backicon=0x7f0700e4;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask=0x7f0700e5;
    public static int rn_edit_text_material=0x7f0700f3;
    public static int src_images_attachmenticon=0x7f0700f4;
    public static int src_images_avataricon=0x7f0700f5;
    public static int src_images_birthblueicon=0x7f0700f6;
    public static int src_images_birthpinkicon=0x7f0700f7;
    public static int src_images_camerabackicon=0x7f0700f8;
    public static int src_images_camerablueicon=0x7f0700f9;
    public static int src_images_camerafronticon=0x7f0700fa;
    public static int src_images_cameraicon=0x7f0700fb;
    public static int src_images_captionicon=0x7f0700fc;
    public static int src_images_changeavataricon=0x7f0700fd;
    public static int src_images_changelocationicon=0x7f0700fe;
    public static int src_images_connectionicon=0x7f0700ff;
    public static int src_images_deleteofficon=0x7f070100;
    public static int src_images_deleteonicon=0x7f070101;
    public static int src_images_doneblueicon=0x7f070102;
    public static int src_images_editblueicon=0x7f070103;
    public static int src_images_editicon=0x7f070104;
    public static int src_images_editwhiteicon=0x7f070105;
    public static int src_images_encryptionicon=0x7f070106;
    public static int src_images_gobackblueicon=0x7f070107;
    public static int src_images_gobackwhiteicon=0x7f070108;
    public static int src_images_handicon=0x7f070109;
    public static int src_images_langicon=0x7f07010a;
    public static int src_images_langiconblue=0x7f07010b;
    public static int src_images_loading=0x7f07010c;
    public static int src_images_locationsolidicon=0x7f07010d;
    public static int src_images_locationwhiteicon=0x7f07010e;
    public static int src_images_logoutblackicon=0x7f07010f;
    public static int src_images_logouticon=0x7f070110;
    public static int src_images_logoutwhiteicon=0x7f070111;
    public static int src_images_messagewhiteicon=0x7f070112;
    public static int src_images_nextindicatorblueicon=0x7f070113;
    public static int src_images_photopreviewicon=0x7f070114;
    public static int src_images_playicon=0x7f070115;
    public static int src_images_removebucketicon=0x7f070116;
    public static int src_images_searchicon=0x7f070117;
    public static int src_images_settingsicon=0x7f070118;
    public static int src_images_shareblueicon=0x7f070119;
    public static int src_images_sharewhiteicon=0x7f07011a;
    public static int src_images_slowmotionicon=0x7f07011b;
    public static int src_images_touchicon=0x7f07011c;
    public static int src_images_uparrowicon=0x7f07011d;
    public static int src_images_whitedoneicon=0x7f07011e;
    public static int src_images_whitegalleryicon=0x7f07011f;

    private drawable() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port=0x7f090042;
    public static int react_native_inspector_proxy_port=0x7f090043;

    private integer() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0d0000;
    public static int ic_launcher_round=0x7f0d0001;

    private mipmap() {}
  }

  public static final class raw {
    public static int camera=0x7f0f0000;
    public static int error=0x7f0f0001;
    public static int intro=0x7f0f0002;
    public static int message=0x7f0f0003;
    public static int message_box=0x7f0f0004;
    public static int pop=0x7f0f0005;
    public static int send=0x7f0f0006;

    private raw() {}
  }

  public static final class string {
    public static int app_name=0x7f10001d;

    private string() {}
  }

  public static final class style {
    public static int AppTheme=0x7f11000b;

    private style() {}
  }
}
