{"err": 0, "msg": "登录成功", "data": {"uid": "9000000009", "cookie": {"sina.com.cn": ["SUB=standin-sub-token; path=/; domain=.sina.com.cn", "SUBP=standin-subp; path=/"]}}}
