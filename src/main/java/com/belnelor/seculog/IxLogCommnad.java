package com.belnelor.seculog;

public  enum IxLogCommnad {
    OS_MOBILE( 2 ),                     /** 0. 모바일 OS NAME (ANDROID, iPhone, etc..)       **/
    UUID( 40 ),                         /** 1. UUID                                     **/
    INSTALL_ID( 36 ),                   /** 2. 설치ID                                    **/
    OS_VERSION( 10 ),                   /** 3. OS 버전                                   **/
    OS_CODE_NAME( 20 ),                 /** 4. OS 버전 코드명 ("Ice Cream Sandwich")       **/
    MANUFACTURER( 20 ),                 /** 5. 모바일 기기 제조사                             **/
    MODEL( 20 ),                        /** 6. 모바일 기기 모델명                             **/
    CALL_STATE( 2 ),                    /** 7. 현재 전화 통신 상태                            **/
    DATA_STATE( 2 ),                    /** 8. 현재 데이터 연결 상태                          **/
    DEVICE_ID( 40 ),                    /** 9. 모바일 기기 고유 ID                          **/
    PHONE_NUMBER( 20 ),                 /** 10. 전화번호                                  **/
    NET_COUNTRY_CODE( 20 ),             /** 11. 이동통신국 국가코드                          **/
    SIM_COUNTRY_CODE( 20 ),             /** 12. SIM 국가코드                             **/
    NET_OP_CODE( 20 ),                  /** 13. 이동통신국 사업자코드                         **/
    NET_OP_CODE_NAME( 20 ),             /** 14. 이동통신국 사업자명                          **/
    SIM_OP_CODE( 20 ),                  /** 15. 심 사업자 코드                             **/
    SIM_OP_CODE_NAME( 20 ),             /** 16. 심 사업자명                              **/
    NETWORK_TYPE( 2 ),                  /** 17. 네트워크 타입 (3G..etc)                   **/
    PHONE_TYPE( 2 ),                    /** 18. 전화 모드 현재 상태                           **/
    SIM_SERIAL_NUMBER( 40 ),            /** 19. 심 일련번호                              **/
    SIM_STATE( 2 ),                     /** 20. SIM state                              **/

    SUBSCRIBER_ID( 15 ),                /** 21. SIM SUBSCRIBER ID                      **/
    CONN_NETWORK( 2 ),                  /** 22. 연결 네트워크 정보                            **/
    MAC_ADDRESS( 17 ),                  /** 23. 맥어드레스 **/
    IS_ROOTING( 1 ),                    /** 24. 루팅 여부 **/
    FLAG_SEARCH_APP( 2 ),               /** 25. ALLOW FLAG **/
    OS_LOCALE( 15 ),                    /** 26. LOCALE.DEFAULT **/

    IP_ETH0( 15 ),                      /** 27. IP_ETH0 **/
    IP_ETH1( 15 ),                      /** 28. IP_ETH1 **/
    GIP_ETH0( 15 ),                     /** 29. GET IP ETH0 **/
    GIP_ETH1( 15 ),                     /** 30. GET IP ETH1 **/

    IP_NAT( 15 ),                       /** 31. GET NAT IP **/

    INDUSTRIAL_DESIGN( 20 ),            /** 32. INDUSTRIAL DESIGN **/
    OVERALL_PRODUCT( 20 ),              /** 33. OVERALL PRODUCT **/
    ;

    int maxLength;

    IxLogCommnad(int maxLength ) {
        this.maxLength = maxLength;
    }

    public final int getMaxLength(){
        return maxLength;
    }

}
