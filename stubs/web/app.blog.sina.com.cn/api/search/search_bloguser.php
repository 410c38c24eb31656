{"code": "0", "data": {"list": [{"nickname": "山居笔记", "resume": "在城郊小院种菜写字。", "uid": "9000000001", "vip_type": 0}]}}
